package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) banner view. loadAD with a position id fills
 * the view with a plain ad (a solid colour with the word "AD") and answers onADReceive, then
 * onADExposure; with an empty id it answers onNoAD. A tap on the ad answers onADClicked.
 * Callbacks are posted to the main looper. With a refresh of n seconds it loads again n seconds
 * after each ad.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;

    private final UnifiedBannerADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int refresh;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(AdError.noAd()));
            return;
        }
        handler.post(() -> {
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("AD");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
            ad.setOnClickListener(v -> handler.post(listener::onADClicked));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            listener.onADExposure();
            if (refresh > 0) {
                handler.postDelayed(this::loadAD, refresh * 1000L);
            }
        });
    }

    /** Seconds between reloads, 0 for none. */
    public void setRefresh(int seconds) {
        this.refresh = seconds;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
