// Stand-in for the Tap for Tap ad SDK's entry point, which this repository doesn't hold:
// it keeps the app id that the app initialises it with, and serves no ads.

package com.tapfortap;

import android.content.Context;

//===========================================================================

public class TapForTap
    {
    public static String appId = null;

//---------------------------------------------------------------------------
// keeps the app id

public static void initialize (Context context, String app_id)
    { appId = app_id; }

    } // class TapForTap
