// Stand-in for the ad service's banner view, which no registry here serves: it loads no ad and
// only shows a placeholder label once it is asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The library's AdView is a ViewGroup, not a TextView, so its text could not be read this way.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad banner");
    }
}
