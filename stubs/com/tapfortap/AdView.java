// Stand-in for the Tap for Tap SDK's banner: a plain placeholder, a solid bar with the word AD.

package com.tapfortap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

//===========================================================================

public class AdView extends TextView
    {
    public AdView (Context context)
        {
        super (context);
        setText ("AD");
        setGravity (Gravity.CENTER);
        setTextColor (Color.WHITE);
        setBackgroundColor (Color.DKGRAY);
        setMinHeight (100);
        }

    } // class AdView
