// Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt): a plain placeholder box.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
    public AdView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFFFD54F);
    }

    // Fetches no ad: the box stays as it is
    public void requestFreshAd() {
    }
}
