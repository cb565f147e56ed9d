/*
 * A plain stand-in for Google Mobile Ads' listener: told when an ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Abstract here; the real method is an empty default.
     */
    public abstract void onAdLoaded();
}
