// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MainActivity calls, with no network and nothing shown inside the banner.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
