package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) splash. fetchAndShowIn with a position id puts
 * a solid view with the word "AD" in the container and answers onADLoaded (the ad expiring 30
 * minutes later on the SystemClock.elapsedRealtime clock), onADPresent and onADExposure; it then
 * ticks each second (5000 ... 1000) and answers onADDismissed after 5 seconds. A tap on the skip
 * view dismisses at once, a tap on the ad answers onADClicked. With an empty id it answers
 * onNoAD. Callbacks are posted to the main looper.
 */
public class SplashAD {

    private static final long SHOW_MS = 5000;

    private static final long LIFETIME_MS = 30 * 60 * 1000;

    private final Activity activity;

    private final View skipContainer;

    private final String posId;

    private final SplashADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The fetch delay is how long a fetch may take; the stand-in's fetch takes no time. */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(AdError.noAd()));
            return;
        }
        handler.post(() -> {
            TextView ad = new TextView(activity);
            ad.setText("AD");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
            ad.setOnClickListener(v -> handler.post(listener::onADClicked));
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> handler.post(this::dismiss));
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + LIFETIME_MS);
            listener.onADPresent();
            listener.onADExposure();
            for (long left = SHOW_MS; left > 0; left -= 1000) {
                long tick = left;
                handler.postDelayed(() -> listener.onADTick(tick), SHOW_MS - left);
            }
            handler.postDelayed(this::dismiss, SHOW_MS);
        });
    }

    private void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (skipContainer != null) {
            skipContainer.setOnClickListener(null);
        }
        listener.onADDismissed();
    }
}
