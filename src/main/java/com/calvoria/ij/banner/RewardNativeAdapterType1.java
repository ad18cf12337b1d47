/*
 * Loads a reward video ahead of time for a slot whose position code may list several ids joined by
 * '-', and shows it only when showAd is called. loadAd starts from the first id, and the inner
 * listener walks through the ids on load errors. When no id is left, it schedules retryTask on the
 * Handler after retryDelay; the task reloads the first id and counts the round in loadCount. After
 * the third round fails, or on any error once loaded, the error goes to the listener. loaded,
 * placementId, loadCount and rewardVideoAd are shared by the outer methods, the listener and the
 * task.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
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

public class RewardNativeAdapterType1 extends ARewardNative {
    private RewardVideoAD rewardVideoAd;

    private boolean loaded;

    private List<String> placementIds;
    private String placementId = "";

    /**
     * Counts load rounds, not single requests: loadAd sets it to 1 and only retryTask raises it,
     * so moving to the next id within a round leaves it unchanged.
     */
    private int loadCount = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * retryTask runs on that thread.
     */
    private Handler handler = new Handler();
    private long retryDelay = 20 * 1000; // 20s

    private long expireDelay;
    private int orientation = -1;
    private String pendingId;

    /**
     * Loads whatever rewardVideoAd the error handler last prepared, which is the one for the first
     * id, and counts a new round just before it.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (ActivityUtil.isRunning(activity)) {
                if (null != rewardVideoAd) {
                    loadCount++;
                    AdLog.debug("ad", "rewardLoadCount:" + loadCount);
                    if (isReport) {
                        AdReport.reportRequest(activity, 1, 8, placementId);
                    }
                    rewardVideoAd.loadAD();
                }
            } else {
                AdLog.debug("ad", "no invalid activiy");
            }
        }
    };

    private RewardNativeAdapterType1() {
    }

    /**
     * Nothing is loaded here; the caller must call loadAd before showAd can succeed.
     */
    public RewardNativeAdapterType1(Activity activity, String target, ADRewardListener listener, AdConfig config) {
        this.slot = config;
        this.activity = activity;
        this.listener = listener;
        this.target = target;
        checkPrecondition();
        isReport = ADShow.isRt(activity);
    }

    @SneakyThrows
    private void checkPrecondition() {
        if (!ActivityUtil.isRunning(activity)) {
            if (null != listener) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adrewardnative.precondition", e);
            throw e;
        }
    }

    /**
     * Resets placementId to the first id of the '-' separated code; an empty code leaves
     * placementId empty and placementIds null.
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

    /**
     * Moves placementId in place to the following id, or to an empty string when the current id is
     * empty, is the last one, or the list is null. The empty result tells onError that the round
     * is over.
     */
    private void nextPlacementId() {
        if (!TextUtils.isEmpty(placementId) && null != placementIds) {
            int index = placementIds.indexOf(placementId);
            if (index >= 0 && index < placementIds.size() - 1) {
                placementId = placementIds.get(index + 1);
            } else {
                placementId = "";
            }
        } else {
            placementId = "";
        }
    }

    private String resolveAppId() {
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 8, target, 1) : slot.getAppId();
    }

    @Override
    public Date getExpireTimestamp() {
        // Converts the SDK's elapsedRealtime-based expiry into wall-clock time by adding the
        // remaining uptime to the current time.
        if (loaded && null != rewardVideoAd) {
            return new Date(System.currentTimeMillis() + (rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime()));
        } else {
            return null;
        }
    }

    @Override
    public void loadAd() {
        // Removing a pending retry first keeps a scheduled round from reloading on top of this
        // fresh request.
        handler.removeCallbacks(retryTask);
        if (!ActivityUtil.isRunning(activity)) {
            if (null != listener) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
        } else {
            // Resetting loaded and loadCount starts a new series of up to three rounds from the
            // first id.
            loaded = false;
            loadCount = 1;
            handler.removeCallbacks(retryTask);
            loadSlotIds(activity);
            rewardVideoAd = new RewardVideoAD(activity, resolveAppId(), placementId, new RewardVideoNativeListener());
            if (isReport) {
                AdReport.reportRequest(activity, 1, 8, placementId);
            }
            rewardVideoAd.loadAD();
        }
    }

    @Override
    public boolean showAd() {
        if (!ActivityUtil.isRunning(activity)) {
            AdLog.error("ad", "adrewardnative.show", new Exception("Activity is not running"));
            return false;
        }
        // Needs a loaded, unshown ad with more than 1000 ms left. It never reloads, so after false
        // the caller has to call loadAd.
        if (loaded && rewardVideoAd != null && !rewardVideoAd.hasShown()) {
            if (SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
                rewardVideoAd.showAD();
                if (isReport) {
                    AdReport.reportShow(activity, 1, 8, placementId);
                }
                return true;
            }
        }
        return false;
    }

    class RewardVideoNativeListener implements RewardVideoADListener {

        @Override
        public void onADLoad() {
            loaded = true;
            // A success stops any scheduled retry round.
            handler.removeCallbacks(retryTask);
            if (isReport) {
                AdReport.reportLoaded(activity, 1, 8, placementId);
            }
            if (null != listener) {
                listener.onSuccess();
            }
        }

        @Override
        public void onVideoCached() {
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
            if (null != listener) {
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
            if (null != listener) {
                listener.onClose();
            }
        }

        @Override
        public void onError(AdError adError) {
            // Each failed request is reported with the id that failed, before placementId moves
            // on.
            if (isReport) {
                AdReport.reportError(activity, 1, 8, placementId, adError.getErrorMsg());
            }
            // An error after a successful load is not retried; it goes straight to the listener.
            if (loaded) {
                AdLog.error("ad", "adrewardnative.onADError", null == adError ? new Exception("曝光错误") : new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
                if (null != listener) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            } else {
                // Example with ids [a, b]: in round 1, a fails and b loads at once; b fails, the
                // list is used up, a is prepared and retryTask is due in 20 s. The task makes
                // loadCount 2 and the same happens again. In round 3 the first error reaches the
                // listener, even if ids remain.
                if (loadCount < 3) {
                    nextPlacementId();
                    if (TextUtils.isEmpty(placementId)) {
                        // no id left: retry later starting again from the first id
                        handler.removeCallbacks(retryTask);
                        handler.postDelayed(retryTask, retryDelay);
                        if (null != placementIds && placementIds.size() > 0) {
                            // The new ad is created but not loaded; retryTask calls loadAD on it
                            // when the delay ends.
                            placementId = placementIds.get(0);
                            rewardVideoAd = new RewardVideoAD(activity, resolveAppId(), placementId, new RewardVideoNativeListener());
                        }
                    } else {
                        loaded = false;
                        handler.removeCallbacks(retryTask);
                        AdLog.error("ad", "adrewardnative.onADError", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg() + " next:" + placementId));
                        rewardVideoAd = new RewardVideoAD(activity, resolveAppId(), placementId, new RewardVideoNativeListener());
                        if (isReport) {
                            AdReport.reportRequest(activity, 1, 8, placementId);
                        }
                        rewardVideoAd.loadAD();
                    }
                } else {
                    AdLog.error("ad", "adrewardnative.onADError", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
                    // On the final failure any pending retry is cancelled, so no further round
                    // starts.
                    handler.removeCallbacks(retryTask);
                    if (null != listener) {
                        listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }
            }
        }
    }
}
