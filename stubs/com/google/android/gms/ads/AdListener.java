// Stand-in for Google Mobile Ads, which no registry here serves: the callback an ad reports through.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
