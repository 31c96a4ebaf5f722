// Stand-in for the game's native engine (libengine), which this repository doesn't hold:
// a Robolectric shadow of cfEngine that skips System.loadLibrary ("engine") and logs what
// each native call received through android.util.Log, tag "engine".

package libengine;

import android.util.Log;

import com.synonex.cfEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

//===========================================================================

@Implements (cfEngine.class)
public class ShadowEngine
    {
    // what step, useAccelerometer and useADs answer: true unless a test sets them
    public static boolean m_bStep = true;
    public static boolean m_bUseAccelerometer = true;
    public static boolean m_bUseADs = true;

//---------------------------------------------------------------------------
// logs one call to the engine and gives its answer

private static boolean log (String msg, boolean answer)
    {
    Log.i ("engine", msg);
    return answer;
    }

//---------------------------------------------------------------------------
// the library isn't loaded

@Implementation
protected static void __staticInitializer__()
    {
    }

//===========================================================================
// the natives

@Implementation
protected static void init (int width, int height)
    { log ("init " + width + " " + height, true); }

@Implementation
protected static void onCreate()
    { log ("onCreate", true); }

@Implementation
protected static boolean step (float time)
    { return log ("step " + time, m_bStep); }

@Implementation
protected static void render (int width, int height)
    { log ("render " + width + " " + height, true); }

@Implementation
protected static void onShutdown()
    { log ("onShutdown", true); }

@Implementation
protected static void shutdown()
    { log ("shutdown", true); }

@Implementation
protected static void onTouch (int id, float x, float y)
    { log ("onTouch " + id + " " + x + " " + y, true); }

@Implementation
protected static void onTouchRelease (int id)
    { log ("onTouchRelease " + id, true); }

@Implementation
protected static void onKey (int key_code)
    { log ("onKey " + key_code, true); }

@Implementation
protected static void onKeyRelease (int key_code)
    { log ("onKeyRelease " + key_code, true); }

@Implementation
protected static void onTextEntry (String text)
    { log ("onTextEntry " + text, true); }

@Implementation
protected static void onAccelerometer (float x, float y, float z)
    { log ("onAccelerometer " + x + " " + y + " " + z, true); }

@Implementation
protected static boolean useAccelerometer()
    { return log ("useAccelerometer", m_bUseAccelerometer); }

@Implementation
protected static boolean useADs()
    { return log ("useADs", m_bUseADs); }

@Implementation
protected static String getAnalyticsTag()
    {
    log ("getAnalyticsTag", true);
    // Every call gets the same fixed tag, and the native engine is never asked for one.
    return "analytics";
    }

@Implementation
protected static void onAchievement (String actman_id, float percent)
    { log ("onAchievement " + actman_id + " " + percent, true); }

@Implementation
protected static boolean logString (String msg)
    { return log (msg, true); }

@Implementation
protected static void onPurchase (String product_id, boolean success)
    { log ("onPurchase " + product_id + " " + success, true); }

@Implementation
protected static void onPurchasesRestored()
    { log ("onPurchasesRestored", true); }

//===========================================================================

    } // class ShadowEngine

//===========================================================================
