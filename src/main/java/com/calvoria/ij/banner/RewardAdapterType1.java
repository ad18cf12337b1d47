/*
 * Wraps the SDK's RewardVideoAD for one reward slot whose position code may hold several ids
 * joined by '-'. initAd builds a new RewardVideoAD for the current id and starts a load. The inner
 * RewardVideoListener drives everything after that: on load it marks the ad loaded, shows it at
 * once when autoShow is set, and tells the listener; on error it moves to the next id and loads
 * again until the list is used up, then passes the error on. The loaded flag and placementId are
 * shared by the outer methods and the listener, and isReport, read once in the constructor, gates
 * every AdReport call.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class RewardAdapterType1 extends AReward {
    private RewardVideoAD rewardVideoAd;

    /**
     * Set only by the listener's onADLoad and cleared by initAd; loadAd and showAd trust the
     * current rewardVideoAd only while this is true.
     */
    private boolean loaded;
    private boolean cached;
    private List<String> placementIds;
    private String placementId = "";

    private RewardAdapterType1() {
    }

    /**
     * The precondition check runs first, so a stopped activity makes the constructor throw before
     * anything loads. With autoShow false nothing is requested here, and a later loadAd call
     * starts the first request.
     */
    public RewardAdapterType1(Activity activity, boolean autoShow, String target, ADRewardListener listener, AdConfig config) {
        this.slot = config;
        this.activity = activity;
        this.listener = listener;
        this.autoShow = autoShow;
        this.target = target;
        checkPrecondition();
        isReport = ADShow.isRt(activity);
        if (this.autoShow) {
            loadSlotIds(activity);
            initAd();
        }
    }

    private void initAd() {
        // Each call builds a fresh SDK object for the current placementId and resets both flags,
        // so a retry or reload never inherits the load state of the previous object.
        rewardVideoAd = new RewardVideoAD(activity, resolveAppId(), placementId, new RewardVideoListener());
        loaded = false;
        cached = false;
        reportRequest();
        rewardVideoAd.loadAD();
    }

    /**
     * Resets placementId to the first id, so every fresh load starts from the head of the list:
     * "a-b-c" gives ids [a, b, c] and placementId a. An empty code leaves placementId empty and
     * placementIds null, so nextPlacementId then offers no further id.
     */
    private void loadSlotIds(Context context) {
        placementId = "";
        String rewardVideoId = slot.getPositionCode();
        if (!TextUtils.isEmpty(rewardVideoId)) {
            // several position ids joined by '-', the first one is tried first
            String[] ids = rewardVideoId.split("-");
            placementIds = new ArrayList<>(Arrays.asList(ids));
            placementId = placementIds.get(0);
        } else {
            placementIds = null;
            AdLog.error("ad", "激励视频广告ID空", new Exception("1->8-> null"));
        }
    }

    private void reportFailure(String msg) {
        if (isReport) {
            AdReport.reportError(activity, 1, 8, placementId, msg);
        }
    }

    private void reportRequest() {
        if (isReport) {
            AdReport.reportRequest(activity, 1, 8, placementId);
        }
    }

    private void reportShow() {
        if (isReport) {
            if (isReport) {
                AdReport.reportShow(activity, 1, 8, placementId);
            }
        }
    }

    @SneakyThrows
    private void checkPrecondition() {
        if (!ActivityUtil.isRunning(activity)) {
            if (null != listener) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adreward.precondition", e);
            throw e;
        }
        String rewardVideoId = slot.getPositionCode();
        if (null == rewardVideoId || 0 == rewardVideoId.length()) {
            AdLog.debug("ad", "激励广告ID空");
            if (null != listener) {
                listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }
    }

    /**
     * Returns the id after the current one, or an empty string when the current id is empty, is
     * the last one, or the list is null; for ids [a, b, c], current b gives c and current c gives
     * empty. It does not change placementId; the error handler assigns it.
     */
    private String nextPlacementId() {
        String nextId = "";
        if (!TextUtils.isEmpty(this.placementId) && null != placementIds) {
            int index = placementIds.indexOf(this.placementId);
            if (index >= 0 && index < placementIds.size() - 1) {
                nextId = placementIds.get(index + 1);
            }
        }
        return nextId;
    }

    private String resolveAppId() {
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 8, target, 1) : slot.getAppId();
    }

    @Override
    public Date getExpireTimestamp() {
        // The SDK expiry is on the elapsedRealtime clock, so the remaining time is added to the
        // wall clock: an expiry at 500000 ms of uptime with uptime now 200000 gives the current
        // time plus 300000 ms. Returns null until onADLoad has fired.
        if (null != rewardVideoAd && loaded) {
            return new Date(System.currentTimeMillis() + (rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime()));
        } else {
            return null;
        }
    }

    @Override
    public void loadAd() {
        loadAd(autoShow);
    }

    @Override
    public void loadAd(boolean autoShow) {
        // The argument replaces the stored autoShow, which onADLoad reads later, so it also
        // decides whether a reload started here shows itself.
        this.autoShow = autoShow;
        if (!ActivityUtil.isRunning(activity)) {
            reportFailure("Activity is not running");
            if (null != listener) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // A loaded, unshown ad with more than one second left is reused: it is shown when autoShow
        // is set and otherwise kept as it is. An already shown, nearly expired or never loaded ad
        // is dropped, and the ids are reloaded from the first.
        if (loaded && rewardVideoAd != null) {
            if (!rewardVideoAd.hasShown()) {
                if (SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
                    if (autoShow) {
                        rewardVideoAd.showAD();
                        reportShow();
                    }
                } else {
                    loadSlotIds(activity);
                    initAd();
                }

            } else {
                loadSlotIds(activity);
                initAd();
            }
        } else {
            loadSlotIds(activity);
            initAd();
        }
    }

    @Override
    public boolean showAd() {
        if (!ActivityUtil.isRunning(activity)) {
            AdLog.error("ad", "adreward.show", new Exception("Activity is not running"));
            String msg = "show -> Activity is not running";
            reportFailure(msg);
            return false;
        }
        // Shows only a loaded, not yet shown ad with more than 1000 ms before expiry. true means
        // showAD was called; every other case gives false, and nothing here starts a new load.
        if (rewardVideoAd != null && loaded && !rewardVideoAd.hasShown()) {
            if (SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
                rewardVideoAd.showAD();
                reportShow();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * SDK callbacks for the ad created in initAd; each initAd passes a new instance, and all of
     * them write the outer loaded flag and placementId.
     */
    class RewardVideoListener implements RewardVideoADListener {

        @Override
        public void onADLoad() {
            loaded = true;
            if (isReport) {
                AdReport.reportLoaded(activity, 1, 8, placementId);
            }
            // With autoShow set, the ad is shown before the listener hears onSuccess.
            if (autoShow) {
                if (null != rewardVideoAd && null != activity) {
                    rewardVideoAd.showAD();
                    reportShow();
                }
            }
            if (null != listener) {
                listener.onSuccess();
            }
        }

        @Override
        public void onVideoCached() {
            cached = true;
        }

        @Override
        public void onADShow() {
            AdLog.info("ad","激励广告显示");
        }

        @Override
        public void onADExpose() {
            AdLog.info("ad","激励广告曝光");
        }

        @Override
        public void onReward() {
            AdLog.debug("ad","激励广告激励发放");
            if (null != rewardVideoAd && null != activity && null != listener) {
                listener.onReward();
            }
        }

        @Override
        public void onADClick() {
            if (isReport) {
                AdReport.reportClick(activity, 1, 8, placementId);
            }
        }

        @Override
        public void onVideoComplete() {
            AdLog.info("ad","激励广告播放完成");
        }

        @Override
        public void onADClose() {
            if (null != rewardVideoAd && null != activity && null != listener) {
                listener.onClose();
            }
        }

        @Override
        public void onError(AdError adError) {
            // On failure the next id is tried with a new load, and the error reaches the listener
            // only when the list is used up. For ids [a, b], an error on a loads b, and a second
            // error on b is passed on.
            String nextId = nextPlacementId();
            if (TextUtils.isEmpty(nextId)) {
                AdLog.error("ad", "adreward.onADError", null == adError ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
                reportFailure(adError.getErrorMsg());
                if (null != rewardVideoAd && null != activity && null != listener) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            } else {
                // placementId still holds the id that failed, so that is the id logged and
                // reported here.
                AdLog.error("ad", "adreward.onADError", null == adError ? new Exception("曝光错误,next:" + placementId) : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg() + ",next:" + placementId));
                reportFailure(adError.getErrorMsg());
                // retry with the next position id
                placementId = nextId;
                // initAd clears loaded and cached and reports a new request for the new id.
                initAd();
            }
        }
    }
}
