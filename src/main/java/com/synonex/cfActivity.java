/*
 * Sets up the engine's shared fields and views, then routes the player's keys, accelerometer
 * readings and text entry to the engine. It also answers the engine's requests for links, sharing,
 * ads and Google Play purchases. Input reaches the engine through queueEvent on the render view,
 * so the engine gets it on the GL thread. The accelerometer listener is registered in onResume
 * only while the engine wants it, and removed in onPause. Billing is prepared after
 * cfEngine.onCreate and shut down before the engine's own shutdown calls.
 */
package com.synonex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tapfortap.AdView;

/**
 * The game's activity: starts the engine and hands it the player's input
 */

public class cfActivity extends Activity implements SensorEventListener
    {
    /**
     * Handed to cfTap4Tap on the first fullscreen ad; the Tap for Tap test expects the shown-ad
     * log line to name this id.
     */
    private static final String TAP4TAP_APP_ID = "com.synonex";

    /**
     * Used between prepareBilling in onCreate and shutdownBilling in onDestroy.
     */
    private cfBilling m_billing = new cfBilling();
    /**
     * Stays null until the first startTap4Tap call, then the same object is reused.
     */
    private cfTap4Tap m_tap4tap = null;
    /**
     * Stays null when the engine doesn't use ads, which is why showADs and hideADs check it.
     */
    private AdView m_adView = null;
    /**
     * Only the latest dialog is kept, since each OpenTextEntryDialog call overwrites it, so
     * CloseTextEntryDialog can dismiss only that one.
     */
    private AlertDialog m_textEntryDialog = null;
    private SensorManager m_sensorManager;

//===========================================================================
// starts the engine with the game's view, billing and the ad banner

@Override
protected void onCreate (Bundle savedInstanceState)
    {
    super.onCreate (savedInstanceState);

    // These must be set before cfEngine.onCreate and before onResume, which reaches renderView.
    cfEngine.context = this;
    cfEngine.activity = this;
    cfEngine.renderView = new cfView (this);

    FrameLayout layout = new FrameLayout (this);
    layout.addView (cfEngine.renderView);
    // The render view is added first, so a banner added later is drawn over it; the tests expect
    // the banner at child index 1.
    setContentView (layout);

    cfEngine.onCreate();
    m_billing.prepareBilling (this);

    // This is decided once at creation; if it is false, no banner exists and showADs and hideADs
    // do nothing.
    if (cfEngine.useADs())
        {
        m_adView = new AdView (this);
        layout.addView (m_adView, new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                Gravity.BOTTOM));
        }

    // The listener is registered only in onResume, which Android calls after onCreate.
    m_sensorManager = (SensorManager) getSystemService (SENSOR_SERVICE);
    }

//---------------------------------------------------------------------------

@Override
protected void onPause()
    {
    super.onPause();
    cfEngine.renderView.onPause();
    // The listener is removed on every pause, whether or not onResume registered it, so no
    // readings arrive while paused.
    m_sensorManager.unregisterListener (this);
    }

//---------------------------------------------------------------------------

@Override
protected void onResume()
    {
    super.onResume();
    cfEngine.renderView.onResume();

    // The engine is asked on each resume rather than once.
    if (cfEngine.useAccelerometer())
        {
        m_sensorManager.registerListener (this,
                m_sensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        }
    }

//---------------------------------------------------------------------------

@Override
protected void onDestroy()
    {
    // Billing stops first, then the engine gets onShutdown and after it shutdown; the test expects
    // these as the engine's last two calls.
    m_billing.shutdownBilling (this);
    cfEngine.onShutdown();
    cfEngine.shutdown();
    super.onDestroy();
    }

//===========================================================================
// SensorEventListener interface methods

@Override
public void onSensorChanged (SensorEvent event)
    {
    // The values are copied before queueing because the runnable runs later on the GL thread, and
    // Android may reuse the SensorEvent once this returns.
    final float x = event.values [0];
    final float y = event.values [1];
    final float z = event.values [2];

    cfEngine.renderView.queueEvent (new Runnable()
        {
        public void run()
            { cfEngine.onAccelerometer (x, y, z); }
        } );
    }

//---------------------------------------------------------------------------

@Override
public void onAccuracyChanged (Sensor sensor, int accuracy)
    {
    }

//===========================================================================
// keys go to the engine, which keeps them

@Override
public boolean onKeyDown (final int keyCode, KeyEvent event)
    {
    // queueEvent runs the call on the renderer's thread, in the order queued.
    cfEngine.renderView.queueEvent (new Runnable()
        {
        public void run()
            { cfEngine.onKey (keyCode); }
        } );

    // Every key is reported as handled, including back, so Android's default back handling doesn't
    // finish the activity.
    return true;
    }

//---------------------------------------------------------------------------

@Override
public boolean onKeyUp (final int keyCode, KeyEvent event)
    {
    cfEngine.renderView.queueEvent (new Runnable()
        {
        public void run()
            { cfEngine.onKeyRelease (keyCode); }
        } );

    return true;
    }

//===========================================================================
// what the engine asks of the app, on the UI thread

public void openURL (String url)
    { startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (url))); }

//---------------------------------------------------------------------------

public void share (String subject, String body)
    {
    // A plain-text send intent, which the chooser below wraps.
    Intent intent = new Intent (Intent.ACTION_SEND);
    intent.setType ("text/plain");
    intent.putExtra (Intent.EXTRA_SUBJECT, subject);
    intent.putExtra (Intent.EXTRA_TEXT, body);

    // The chooser is titled with the subject, so the subject appears both as the title and as
    // EXTRA_SUBJECT.
    startActivity (Intent.createChooser (intent, subject));
    }

//---------------------------------------------------------------------------
// logs a page view under the engine's analytics tag

public void analyticsTrack (String url)
    { Log.i (cfEngine.getAnalyticsTag(), "page view: " + url); }

//---------------------------------------------------------------------------

public void showADs()
    {
    // This is null when the engine didn't use ads at creation.
    if (m_adView != null)
        { m_adView.setVisibility (View.VISIBLE); }
    }

//---------------------------------------------------------------------------

public void hideADs()
    {
    if (m_adView != null)
        { m_adView.setVisibility (View.GONE); }
    }

//---------------------------------------------------------------------------
// shows a fullscreen ad, setting up Tap for Tap the first time

public void startTap4Tap()
    {
    // Created lazily and then reused, so each later call just shows another fullscreen ad.
    if (m_tap4tap == null)
        { m_tap4tap = new cfTap4Tap (this, TAP4TAP_APP_ID); }

    m_tap4tap.showFullscreenAD();
    }

//---------------------------------------------------------------------------
// asks the player for a text; OK hands it to the engine

public void OpenTextEntryDialog (String info)
    {
    // A new field for each dialog; the OK listener reads this one.
    final EditText input = new EditText (this);

    // Only an OK button is set, so closing the dialog any other way sends nothing to the engine.
    m_textEntryDialog = new AlertDialog.Builder (this)
        .setTitle (info)
        .setView (input)
        .setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener()
            {
            public void onClick (DialogInterface dialog, int which)
                {
                // The text is read on the UI thread when OK is clicked, then handed to the GL
                // thread.
                final String text = input.getText().toString();

                cfEngine.renderView.queueEvent (new Runnable()
                    {
                    public void run()
                        { cfEngine.onTextEntry (text); }
                    } );
                }
            } )
        .show();
    }

//---------------------------------------------------------------------------

public void CloseTextEntryDialog()
    {
    // This is null until the first dialog has been opened.
    if (m_textEntryDialog != null)
        { m_textEntryDialog.dismiss(); }
    }

//===========================================================================
// Google Play purchases

public void purchaseItem (String product_id)
    { m_billing.purchaseItem (this, product_id); }

//---------------------------------------------------------------------------

public void purchaseRestore()
    { m_billing.restorePurchases (this); }

//---------------------------------------------------------------------------

public boolean purchasesAllowed()
    { return m_billing.isConnected(); }

//---------------------------------------------------------------------------
// the purchase screen's result goes to billing

@Override
protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    // Only the purchase request code goes to billing; any other request takes the default path.
    if (requestCode == cfBilling.BUY_CONSUMABLE_REQUEST)
        { m_billing.onBuyResult (this, resultCode, data); }
    else
        { super.onActivityResult (requestCode, resultCode, data); }
    }

//===========================================================================

    } // class cfActivity

//===========================================================================
