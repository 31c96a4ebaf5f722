// Stand-in for the Tap for Tap SDK's fullscreen ad: it is ready as soon as it is created,
// and showing it logs (tag "TapForTap") instead of fetching and showing an ad.

package com.tapfortap;

import android.content.Context;
import android.util.Log;

//===========================================================================

public class Interstitial
    {
    private final InterstitialListener m_listener;

//---------------------------------------------------------------------------
// what an Interstitial tells its owner

public interface InterstitialListener
    {
    void interstitialOnReceive (Interstitial ad);
    void interstitialOnShow (Interstitial ad);
    }

//---------------------------------------------------------------------------

private Interstitial (InterstitialListener listener)
    { m_listener = listener; }

//---------------------------------------------------------------------------
// makes the ad and tells the listener that it is ready

public static Interstitial create (Context context, InterstitialListener listener)
    {
    Interstitial ad = new Interstitial (listener);
    listener.interstitialOnReceive (ad);
    return ad;
    }

//---------------------------------------------------------------------------
// logs the ad as shown and tells the listener

public void show()
    {
    Log.i ("TapForTap", "interstitial shown for " + TapForTap.appId);
    m_listener.interstitialOnShow (this);
    }

    } // class Interstitial
