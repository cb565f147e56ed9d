/*
 * A plain stand-in for Google Mobile Ads' banner view: there is no ad server here, so it shows
 * nothing and only logs the request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skips the real view's ad size and unit-id checks.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested (stand-in, no ad server)");
    }
}
