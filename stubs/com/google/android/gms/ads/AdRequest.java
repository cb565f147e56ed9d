/*
 * A plain stand-in for Google Mobile Ads' ad request: there is no ad server to send it to, so it
 * carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Drops deviceId; the real builder keeps it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
