// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MainActivity calls, with no network and nothing shown inside the banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the real service, reports the loaded ad later on the main thread, to the listener set
     * by then.
     */
    public void loadAd(AdRequest adRequest) {
        // Ignores the request and always reports success, whereas the real SDK fetches an ad and
        // can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
