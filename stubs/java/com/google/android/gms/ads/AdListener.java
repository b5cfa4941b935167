// Stand-in for the Google Mobile Ads SDK's AdListener, which is not served: since no ad ever loads,
// nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
