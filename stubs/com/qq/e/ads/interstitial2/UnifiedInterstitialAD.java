package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) interstitial. loadAD with a position id answers
 * onADReceive with a plain (not video) ad; with an empty id it answers onNoAD. show and
 * showAsPopupWindow open a Dialog holding a solid view with the word "AD" and answer onADOpened,
 * then onADExposure; a tap on the ad answers onADClicked; cancelling the dialog (back) closes it
 * and answers onADClosed. close and destroy dismiss it without a callback. Callbacks are posted to
 * the main looper.
 */
public class UnifiedInterstitialAD {

    private final Activity activity;

    private final String posId;

    private final UnifiedInterstitialADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean loaded;

    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in plays no video, so the options are accepted and not kept. */
    public void setVideoOption(VideoOption videoOption) {
    }

    /** The stand-in plays no video, so the policy is accepted and not kept. */
    public void setVideoPlayPolicy(int policy) {
    }

    /** The stand-in's ads are never video, so this listener is never called. */
    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    /**
     * A fixed type, even before a load; the SDK reports the type of the ad it loaded.
     */
    public int getAdPatternType() {
        return AdPatternType.NATIVE_2IMAGE_2TEXT;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(AdError.noAd()));
            return;
        }
        handler.post(() -> {
            loaded = true;
            listener.onADReceive();
        });
    }

    public void show() {
        show(activity);
    }

    public void show(Activity activity) {
        open(activity);
    }

    public void showAsPopupWindow() {
        showAsPopupWindow(activity);
    }

    public void showAsPopupWindow(Activity activity) {
        open(activity);
    }

    private void open(Activity activity) {
        if (!loaded || (dialog != null && dialog.isShowing())) {
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        ad.setOnClickListener(v -> handler.post(listener::onADClicked));
        dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnCancelListener(d -> listener.onADClosed());
        dialog.show();
        handler.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        close();
        handler.removeCallbacksAndMessages(null);
    }
}
