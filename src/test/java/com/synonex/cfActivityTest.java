/*
 * Runs Robolectric tests that drive cfActivity and cfView through cfEngine's entry points and
 * check what reached the engine by reading log lines under the tag "engine". Calls queued to the
 * GL thread arrive asynchronously, so engine() polls the log until an expected line appears.
 * ShadowEngine's static flags decide what the engine answers and are shared by all tests, so they
 * are reset after each test. start builds a fully resumed activity, and touch makes multi-pointer
 * events with ids that differ from their indexes.
 */
package com.synonex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tapfortap.AdView;

import java.util.ArrayList;
import java.util.List;

import libengine.ShadowEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Robolectric supplies the Android framework to these tests on the JVM.
 */
@RunWith (RobolectricTestRunner.class)
public class cfActivityTest
    {
    // The flags are static and outlive a test, so a test that turns one off would otherwise change
    // the next test's setup.
    @After
    public void engineAnswersTrue()
        { ShadowEngine.m_bStep = ShadowEngine.m_bUseAccelerometer = ShadowEngine.m_bUseADs = true; }

    // what reached the engine that starts with prefix, once it holds msg (null: now);
    // queued calls run on the GL thread
    static List<String> engine (String prefix, String msg) throws InterruptedException
        {
        // Filled again on each pass from the whole log, so a line that arrives late is still seen.
        List<String> calls = new ArrayList<String>();

        // Tries up to 500 times, 10 ms apart, about five seconds in all; if msg never shows up,
        // what matched is returned anyway and the caller's assertion fails on it.
        for (int i = 0; i < 500; ++i)
            {
            calls.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag ("engine"))
                { if (item.msg.startsWith (prefix)) calls.add (item.msg); }

            // With a null msg, only the first snapshot is taken, which lets a test check that
            // something has not arrived so far.
            if (msg == null || calls.contains (msg))
                { break; }
            Thread.sleep (10);
            }
        return calls;
        }

    // setup runs create, start, resume and visible, so onResume has already run when this returns.
    static cfActivity start()
        { return Robolectric.buildActivity (cfActivity.class).setup().get(); }

    static MotionEvent touch (int action, float... xy)
        {
        // x and y come in pairs; an odd last value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties [count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords [count];

        for (int i = 0; i < count; ++i)
            {
            ids [i] = new MotionEvent.PointerProperties();
            // Ids run 5, 9, 13 and so on, rather than 0, 1, 2, so that a view reporting indexes
            // instead of ids would fail the checks.
            ids [i].id = 5 + 4 * i;
            coords [i] = new MotionEvent.PointerCoords();
            coords [i].x = xy [2 * i];
            coords [i].y = xy [2 * i + 1];
            }
        // Times, meta and button state, device, edge flags, source and flags are all zero, and
        // both precisions are 1.
        return MotionEvent.obtain (0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        }

//===========================================================================

    @Test
    public void startReachesEngineThenFrameIsDrawn() throws Exception
        {
        cfActivity activity = start();
        assertSame (activity, cfEngine.activity);
        assertEquals ("com.synonex", cfEngine.context.getPackageName());

        // Called directly with a null GL object, which cfView doesn't use, so the size reaches the
        // engine without a real surface.
        cfEngine.renderView.onSurfaceChanged (null, 480, 800);
        cfEngine.renderView.onDrawFrame (null);

        // Waits for the render line, since the frame's calls run asynchronously.
        List<String> calls = engine ("", "render 480 800");
        assertEquals ("onCreate", calls.get (0));
        assertTrue (calls.contains ("init 480 800"));
        // step comes just before render, because onDrawFrame renders only after step returns true.
        assertTrue (calls.get (calls.size() - 2).startsWith ("step "));
        assertEquals ("render 480 800", calls.get (calls.size() - 1));
        assertFalse (activity.isFinishing());
        }

    @Test
    public void gameOverFinishesAndDestroyShutsEngineDown() throws Exception
        {
        ActivityController<cfActivity> controller = Robolectric.buildActivity (cfActivity.class).setup();
        // With step answering false, the frame should finish the activity instead of rendering.
        ShadowEngine.m_bStep = false;
        cfEngine.renderView.onDrawFrame (null);
        assertTrue (controller.get().isFinishing());
        // Takes a single snapshot, in which no render call may appear.
        assertTrue (engine ("render", null).isEmpty());

        // destroy runs onDestroy, which ends with the engine's onShutdown and then shutdown.
        controller.pause().stop().destroy();
        List<String> calls = engine ("", "shutdown");
        assertEquals ("onShutdown", calls.get (calls.size() - 2));
        }

//===========================================================================

    @Test
    public void twoFingersTouchAndReleaseApart() throws Exception
        {
        start();
        View view = cfEngine.renderView;
        // Puts pointer index 1 into the action bits: 1 << 8 = 256, which makes the action index 1,
        // and that pointer has id 9.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        view.dispatchTouchEvent (touch (MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent (touch (MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        // A move reports every pointer, giving two onTouch calls.
        view.dispatchTouchEvent (touch (MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        // With index 1, only pointer id 9 is released.
        view.dispatchTouchEvent (touch (MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        // A cancel releases every pointer in the event; only id 5 is left here.
        view.dispatchTouchEvent (touch (MotionEvent.ACTION_CANCEL, 11, 21));

        // The expected order holds because queued events run in order on a single thread.
        assertEquals (List.of ("onTouch 5 10.0 20.0", "onTouch 9 30.0 40.0", "onTouch 5 11.0 21.0",
                               "onTouch 9 31.0 41.0", "onTouchRelease 9", "onTouchRelease 5"),
                      engine ("onTouch", "onTouchRelease 5"));
        }

    @Test
    public void keysReachEngineAndAreKept() throws Exception
        {
        cfActivity activity = start();
        // KEYCODE_BACK is 4, which is the number the engine lines carry.
        activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals (List.of ("onKey 4", "onKeyRelease 4"), engine ("onKey", "onKeyRelease 4"));
        // The back key doesn't close the activity, because onKeyDown reports it handled.
        assertFalse (activity.isFinishing());
        }

    @Test
    public void accelerometerHeardOnlyWhileResumedAndWhenUsed() throws Exception
        {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                                                .getSystemService (Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance (Sensor.TYPE_ACCELEROMETER);
        // The sensor manager has no accelerometer until one is added, so getDefaultSensor in
        // onResume would find none.
        shadowOf (sensors).addSensor (sensor);

        ActivityController<cfActivity> controller = Robolectric.buildActivity (cfActivity.class).setup();
        // The event goes to every registered listener, which is only the activity while it is
        // resumed.
        shadowOf (sensors).sendSensorEventToListeners (
                SensorEventBuilder.newBuilder (sensor, new float[] { 1, 2, 3 }).build());
        assertEquals (List.of ("onAccelerometer 1.0 2.0 3.0"),
                      engine ("onAccelerometer", "onAccelerometer 1.0 2.0 3.0"));

        controller.pause();
        assertFalse (shadowOf (sensors).hasListener (controller.get()));

        // A new activity started with this flag off skips registration in its onResume.
        ShadowEngine.m_bUseAccelerometer = false;
        assertFalse (shadowOf (sensors).hasListener (start()));
        }

    @Test
    public void textEntryConfirmedReachesEngineAndClosedDoesNot() throws Exception
        {
        start();
        // Expected to open the activity's text dialog, titled with this text.
        cfEngine.popKeyboard ("Your name?");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals ("Your name?", shadowOf (dialog).getTitle());
        ((EditText) shadowOf (dialog).getView()).setText ("Ada");
        dialog.getButton (AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main thread before the log is read.
        shadowOf (Looper.getMainLooper()).idle();
        assertEquals (List.of ("onTextEntry Ada"), engine ("onTextEntry", "onTextEntry Ada"));

        // The second dialog is closed without OK, so its text must not reach the engine.
        cfEngine.closeKeyboard();
        cfEngine.popKeyboard ("Again?");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf (dialog).getView()).setText ("Bob");
        cfEngine.closeKeyboard();
        assertFalse (dialog.isShowing());
        // A single snapshot that still holds only the first text.
        assertEquals (List.of ("onTextEntry Ada"), engine ("onTextEntry", null));
        }

//===========================================================================

    @Test
    public void linksAndSharingOpenActivities()
        {
        cfActivity activity = start();
        cfEngine.openURL ("https://synonex.example/help");
        Intent view = shadowOf (activity).getNextStartedActivity();
        assertEquals (Intent.ACTION_VIEW, view.getAction());
        assertEquals ("https://synonex.example/help", view.getDataString());

        cfEngine.shareStart ("My score", "I scored 42");
        Intent chooser = shadowOf (activity).getNextStartedActivity();
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra (Intent.EXTRA_INTENT);
        assertEquals (Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals ("My score", chooser.getStringExtra (Intent.EXTRA_TITLE));
        assertEquals (Intent.ACTION_SEND, send.getAction());
        assertEquals ("text/plain", send.getType());
        assertEquals ("My score", send.getStringExtra (Intent.EXTRA_SUBJECT));
        assertEquals ("I scored 42", send.getStringExtra (Intent.EXTRA_TEXT));
        }

    @Test
    public void pageViewLoggedUnderAnalyticsTag()
        {
        start();
        cfEngine.trackURL ("/level/2");
        // The analytics tag is expected to be "analytics" here.
        assertEquals ("page view: /level/2", ShadowLog.getLogsForTag ("analytics").get (0).msg);
        }

    @Test
    public void bannerShownAndHiddenOnlyWhenEngineUsesAds()
        {
        cfActivity activity = start();
        // The render view's parent is the activity's FrameLayout; the banner was added after the
        // render view.
        View banner = ((ViewGroup) cfEngine.renderView.getParent()).getChildAt (1);
        assertTrue (banner instanceof AdView);
        cfEngine.hideADs();
        assertEquals (View.GONE, banner.getVisibility());
        cfEngine.showADs();
        assertEquals (View.VISIBLE, banner.getVisibility());

        ShadowEngine.m_bUseADs = false;
        start();
        cfEngine.showADs();
        // Without ads, only the render view is present, and showADs does nothing.
        assertEquals (1, ((ViewGroup) cfEngine.renderView.getParent()).getChildCount());
        }

    @Test
    public void tap4TapShowsItsAdEachCall()
        {
        start();
        cfEngine.startTap4Tap();
        cfEngine.startTap4Tap();
        List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag ("TapForTap");
        // One log line for each show, so the cached cfTap4Tap still shows an ad on the second
        // call.
        assertEquals (2, shown.size());
        assertEquals ("interstitial shown for com.synonex", shown.get (1).msg);
        }

    @Test
    public void resourcesComeFromAssetsAndFilesFolder()
        {
        start();
        // Read from the assets; a missing asset gives null.
        assertEquals ("hello\n", new String (cfEngine.loadResource ("hello.txt")));
        assertNull (cfEngine.loadResource ("missing.txt"));
        // The path is the app's files folder joined with the name.
        assertEquals (cfEngine.context.getFilesDir() + "/save.dat", cfEngine.getAppPath ("save.dat"));
        }
    }
