package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) reward video. loadAD with a position id answers
 * onADLoad, then onVideoCached, with an ad that expires 30 minutes later (on the
 * SystemClock.elapsedRealtime clock); with an empty id it answers onError. showAD plays a loaded
 * ad's video, which has no length, at once: onADShow, onADExpose, onVideoComplete, onReward,
 * onADClose.
 * Callbacks are posted to the main looper.
 */
public class RewardVideoAD {

    private static final long LIFETIME_MS = 30 * 60 * 1000;

    private final String posId;

    private final RewardVideoADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private long expireTimestamp;

    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onError(AdError.noAd()));
            return;
        }
        handler.post(() -> {
            expireTimestamp = SystemClock.elapsedRealtime() + LIFETIME_MS;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /** When the loaded ad expires, on the SystemClock.elapsedRealtime clock; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        if (expireTimestamp == 0) {
            return;
        }
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        });
    }
}
