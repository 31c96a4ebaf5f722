/*
 * Static bridge between the native engine library and the Android side. Its three static fields
 * start null and must be assigned before the helpers are used: context serves assets and file
 * paths, activity receives UI requests, and renderView queues billing callbacks. The native
 * declarations are entry points into the loaded library. Most of the other static methods forward
 * a request to the activity by posting it with runOnUiThread, so views and dialogs are touched
 * only on the UI thread.
 */
package com.synonex;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

//===========================================================================

public class cfEngine
    {
    static public Context context = null;
    static public cfActivity activity = null;
    /**
     * When non-null, cfBilling queues engine callbacks through this view instead of calling the
     * engine on its own threads.
     */
    static public cfView renderView = null;

    /**
     * Loads libengine.so when the class is first initialised, so every native method below is
     * linked before any call.
     */
    static
        { System.loadLibrary ("engine"); }

//---------------------------------------------------------------------------
// native interface

    public static native void init (int width, int height);
    public static native void onCreate();
    public static native boolean step (float time);
    public static native void render (int width, int height);
    public static native void onShutdown();
    public static native void shutdown();
    public static native void onTouch (int id, float x, float y);
    public static native void onTouchRelease (int id);
    public static native void onKey (int key_code);
    public static native void onKeyRelease (int key_code);
    public static native void onTextEntry (String text);
    public static native void onAccelerometer (float x, float y, float z);
    public static native boolean useAccelerometer();
    public static native boolean useADs();
    public static native String getAnalyticsTag();
    public static native void onAchievement(String actman_id, float percent);

    public static native boolean logString (String msg);
    /**
     * success is false for cancelled and failed purchases alike, and also when no billing service
     * is bound.
     */
    public static native void onPurchase (String product_id, boolean success);
    public static native void onPurchasesRestored();
    
//---------------------------------------------------------------------------
//---------------------------------------------------------------------------

    public static byte[] loadResource (String resource_name)
        {
        byte[] binary_data;

        // try-with-resources closes the asset stream on both the normal and the exception path.
        try (InputStream in_stream =
                    context.getAssets().open (resource_name, AssetManager.ACCESS_BUFFER))
            {
            // The buffer size comes from available() on the freshly opened stream, and a single
            // read call is made for that many bytes.
            int bytes_read = in_stream.available();

            // An empty asset returns null, the same result as a missing one, so callers cannot
            // tell the two apart.
            if (bytes_read == 0)
                { binary_data = null; }
            else
                {
                binary_data = new byte [bytes_read];
                in_stream.read (binary_data, 0, bytes_read);
                }
            }
        catch (Exception e)
            {
            // A missing asset, or a null context that throws, is logged and gives null instead of
            // propagating.
            logString ("Exception in loadResource(" + resource_name + "): " + e);
            binary_data = null;
            }

        return binary_data;
        }

//---------------------------------------------------------------------------
//---------------------------------------------------------------------------

public static void openURL (final String url)
    {
    // runOnUiThread runs the task immediately when already on the UI thread and otherwise posts
    // it. Either way this method returns without waiting for the URL to open.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
        { activity.openURL (url); }
        } );
    }

//---------------------------------------------------------------------------

public static void shareStart (final String subject, final String body)
    {
    // Subject and body reach activity.share unchanged, on the UI thread.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
        { activity.share (subject, body); }
        } );
    }

//---------------------------------------------------------------------------

public static void openPocketChangeShop()
    {
    }

//------------------------------------------------------------------------------

public static void displayPocketChange()
    {
    }

//---------------------------------------------------------------------------

public static void showADs()
    {
    // Showing and hiding ads touches views, so both calls are posted to the UI thread.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
            { activity.showADs(); }
        } );
    }

//---------------------------------------------------------------------------

public static void hideADs()
    {
    activity.runOnUiThread (new Runnable()
        {
        public void run()
            { activity.hideADs(); }
        } );
    }

//------------------------------------------------------------------------------

public static void trackURL (final String fake_url)
    {
    // The string is passed to analyticsTrack unchanged. Only the thread changes.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
            { activity.analyticsTrack (fake_url); }
        } );
    }

//---------------------------------------------------------------------------

public static String
getAppPath (String res)
    { return context.getFilesDir() + "/" + res; }

//------------------------------------------------------------------------------

public static void
popKeyboard (final String info)
    {
    // The text entry dialog must be created on the UI thread. The info string is passed to it as
    // is.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
            { activity.OpenTextEntryDialog (info); }
        } );
    }

//------------------------------------------------------------------------------

public static void
closeKeyboard()
    {
    // Closing is posted the same way as opening, so the two run in the order they were requested.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
            { activity.CloseTextEntryDialog(); }
        } );
    }

//------------------------------------------------------------------------------

public static void reportScore (String chart, int score)
    {
    }

//---------------------------------------------------------------------------
// forward achievement progress straight back to the engine

public static void reportAchievement (String actman_id, float percent)
    { onAchievement (actman_id, percent); }

//---------------------------------------------------------------------------

public static void purchaseItem (final String actman_id)
    {
    // The ID goes to activity.purchaseItem as the product to buy. Any result returns later through
    // onPurchase.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
        { activity.purchaseItem (actman_id); }
        } );
    }

//---------------------------------------------------------------------------

public static void purchaseRestore()
    {
    // The restore request is posted to the UI thread. Its results arrive later through onPurchase
    // and onPurchasesRestored.
    activity.runOnUiThread (new Runnable()
        {
        public void run()
        { activity.purchaseRestore(); }
        } );
    }

//---------------------------------------------------------------------------

public static boolean purchasesAllowed()
    { return activity.purchasesAllowed(); }

//------------------------------------------------------------------------------

public static void connectGameCenter()
    {
    }

//---------------------------------------------------------------------------

public static void openGameCenter()
    {
    }

//---------------------------------------------------------------------------
// runs on the UI thread

public static void startTap4Tap()
    {
    // Posted to the UI thread like the other activity requests. Unlike the others, this one
    // reaches the activity through the qualified cfEngine.activity.
    cfEngine.activity.runOnUiThread (new Runnable()
        {
        public void run()
            { activity.startTap4Tap(); }
        } );
    }
    
//---------------------------------------------------------------------------
    } // class cfEngine

//===========================================================================
