package com.synonex;

import android.app.Activity;

import com.tapfortap.Interstitial;
import com.tapfortap.TapForTap;

class cfTap4Tap implements Interstitial.InterstitialListener
{
    Interstitial m_interstitial;

    public cfTap4Tap (Activity activity, String app_id)
    {
        TapForTap.initialize (activity, app_id);
        m_interstitial = Interstitial.create (activity, this);
    }


    public void showFullscreenAD()
    {
        m_interstitial.show();
    }

    //===========================================================================
    //===========================================================================

    public void interstitialOnReceive (Interstitial ad)
    {
        // An ad is now ready to be presented.
    }

    //---------------------------------------------------------------------------

    public void interstitialOnFail (Interstitial ad, String message,
                                    Throwable error)
    {
        // The interstitial request failed. It may not be ready for presentation.
    }

    //---------------------------------------------------------------------------

    public void interstitialOnShow (Interstitial ad)
    {
        // The interstitial ad is now on-screen.
    }

    //---------------------------------------------------------------------------

    public void interstitialOnTap (Interstitial ad)
    {
    }

    //---------------------------------------------------------------------------

    public void interstitialOnDismiss (Interstitial ad)
    {
        // The interstitial ad was dismissed and is now off-screen.
    }

    //===========================================================================

} // class cfTap4Tap

//===========================================================================
