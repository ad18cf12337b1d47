/*
 * Loads a native media ad for one position id and shows it by starting a full-screen activity in
 * portrait or landscape. loadAd creates the NativeMediaAD, and the inner listener handles the
 * result. On load it picks a video item if one exists, preloads it, stamps loadTime and a fresh
 * broadcastAction key, and tells the listener. On no ad or an error it schedules retryTask after
 * retryDelay until loadCount reaches 3, then reports the error. showAd hands the chosen data and
 * the listener to ADShow and to the started activity under that key, and the listener's status
 * callbacks broadcast under the same key.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdParams;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.v.view.AdVideoActivity;
import com.calvoria.ij.v.view.AdVideoLandscapeActivity;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class RewardNativeAdapterType1Platform4 extends ARewardNative{

    private boolean loaded;
    private NativeMediaAD nativeAd;
    private NativeMediaADData nativeData;
    private List<String> placementIds;
    private String placementId = "";

    private String broadcastAction;
    /**
     * Wall-clock time of the last successful load; the expiry is counted from it.
     */
    private long loadTime;
    /**
     * Counts attempts: loadAd sets 1, each retryTask run adds one, and the error callbacks stop
     * retrying once it is 3, giving at most three requests per loadAd.
     */
    private int loadCount = 1;
    private Handler handler = new Handler();
    private long retryDelay = 20 * 1000; // 20s

    // -1: follow the current screen orientation, 1: portrait, otherwise landscape
    private int orientation = -1;

    /**
     * Requests again with the same nativeAd and position id once the delay set by an error
     * callback ends.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (ActivityUtil.isRunning(activity)) {
                if (null != nativeAd) {
                    loadCount++;
                    AdLog.debug("ad", "nativeLoadCount:" + loadCount);
                    if (isReport) {
                        AdReport.reportRequest(activity, 1, 4, placementId);
                    }
                    nativeAd.loadAD(3);
                } else {
                    AdLog.debug("ad", "no invalid pos id");
                }
            } else {
                AdLog.debug("ad", "no invalid activiy");
            }
        }
    };

    private RewardNativeAdapterType1Platform4() {
    }

    public RewardNativeAdapterType1Platform4(Activity activity, String target, ADRewardListener listener, AdConfig config) {
        this.slot = config;
        this.activity = activity;
        this.listener = listener;
        this.target = target;
        checkPrecondition();
        isReport = ADShow.isRt(activity);
        // The whole position code is used as one id, with no splitting on '-', and the orientation
        // comes from the slot config.
        placementId = slot.getPositionCode();
        orientation = slot.getDirection();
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

    private String resolveAppId() {
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 4, target, 1) : slot.getAppId();
    }

    @Override
    public Date getExpireTimestamp() {
        // Fixed validity: a load at wall time T is taken to expire at T + 1800000 ms.
        if (loaded) {
            return new Date(loadTime + 30 * 60 * 1000);
        } else {
            return null;
        }
    }

    @Override
    public void loadAd() {
        handler.removeCallbacks(retryTask);
        if (!ActivityUtil.isRunning(activity)) {
            if (null != listener) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
        } else {
            // Cancelling any pending retry and resetting the count makes this a fresh series of
            // attempts.
            loaded = false;
            loadCount = 1;
            handler.removeCallbacks(retryTask);
            nativeAd = new NativeMediaAD(activity, resolveAppId(), placementId, new NativeMediaListener());
            nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            if (isReport) {
                AdReport.reportRequest(activity, 1, 4, placementId);
            }
            nativeAd.loadAD(3);
        }
    }

    @Override
    public boolean showAd() {
        if (!ActivityUtil.isRunning(activity)) {
            AdLog.error("ad", "adrewardnative.show", new Exception("Activity is not running"));
            return false;
        }
        // The chosen data and the listener go to ADShow under broadcastAction, and the same key
        // travels in the intent's "key" extra, so the started activity and the listener's
        // broadcasts refer to this load.
        if (loaded && nativeData != null) {
            try {
                AdParams param = new AdParams();
                param.adData = nativeData;
                param.listener = listener;
                ADShow.getInstance().wRNM(broadcastAction, param);
                Intent intent;
                if (orientation == -1) {
                    int screenOrientation = activity.getResources().getConfiguration().orientation;
                    // Only ORIENTATION_PORTRAIT maps to the portrait activity; any other
                    // configuration value, undefined included, opens the landscape one.
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        intent = new Intent(activity, AdVideoActivity.class);
                    } else {
                        intent = new Intent(activity, AdVideoLandscapeActivity.class);
                    }
                } else {
                    if (orientation == 1) {
                        intent = new Intent(activity, AdVideoActivity.class);
                    } else {
                        intent = new Intent(activity, AdVideoLandscapeActivity.class);
                    }
                }
                intent.putExtra("key", broadcastAction);
                activity.startActivity(intent);
                if (isReport) {
                    AdReport.reportShow(activity, 1, 4, placementId);
                }
                return true;
            } catch (Exception e) {
                // An exception while starting the activity is printed and the method falls through
                // to false, so no show is reported.
                e.printStackTrace();
            }
        } else {
            return false;

        }
        return false;
    }

    class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {
        @Override
        public void onADLoaded(List<NativeMediaADData> list) {
            // Clearing first makes sure the choice below comes from this list and not from a
            // previous load.
            nativeData = null;
            loaded = true;
            if (isReport) {
                AdReport.reportLoaded(activity, 1, 4, placementId);
            }
            handler.removeCallbacks(retryTask);
            // A new key per load keeps this load's broadcasts apart from those of earlier loads.
            broadcastAction = "k_" + System.currentTimeMillis();
            loadTime = System.currentTimeMillis();

            // prefer a video ad (pattern type 2)
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    nativeData = list.get(i);
                    break;
                }
            }
            // Without a video item the first entry is taken, and only a video item is preloaded.
            if (nativeData == null) {
                nativeData = list.get(0);
            }
            if (nativeData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                nativeData.preLoadVideo();
            }
            if (null != listener) {
                listener.onSuccess();
            }
        }

        @Override
        public void onADStatusChanged(NativeMediaADData nativeADDataRef) {
            // Logs every status change except one app status value; app ads also broadcast their
            // status under broadcastAction in the "appstatus" extra.
            if (!nativeADDataRef.isAPP() || nativeADDataRef.getAPPStatus() != 4) {
                AdLog.info("ad", ActivityUtil.describe(nativeADDataRef));
            }
            if (nativeADDataRef.isAPP()) {
                Intent intent = new Intent();
                intent.putExtra("appstatus", nativeADDataRef.getAPPStatus());
                intent.setAction(broadcastAction);
                if (null != activity) {
                    activity.sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onADError(NativeMediaADData nativeADDataRef, AdError error) {
            // Any pending retry is cleared before deciding, so at most one is queued.
            handler.removeCallbacks(retryTask);
            if (isReport) {
                AdReport.reportError(activity, 1, 4, placementId, error.getErrorMsg());
            }
            // Example: loadAd fails with count 1, a retry 20 s later runs with count 2 and fails,
            // the next retry runs with count 3 and fails, and only then does the error reach the
            // listener.
            if (loadCount >= 3) {
                if (null != listener) {
                    listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
                AdLog.error("ad", "adrewardnative.onADError", null == error ? new Exception("曝光错误") : new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            } else {
                handler.postDelayed(retryTask, retryDelay);
            }
        }

        @Override
        public void onADVideoLoaded(NativeMediaADData nativeADDataRef) {
            AdLog.debug("ad", "视频素材加载完成");
            // A bare broadcast under the current key, with no extras, is sent once the video
            // material has loaded.
            Intent intent = new Intent();
            intent.setAction(broadcastAction);
            if (null != activity) {
                activity.sendBroadcast(intent);
            }
        }

        @Override
        public void onADExposure(NativeMediaADData nativeADDataRef) {
            AdLog.debug("ad", "广告曝光");
        }

        @Override
        public void onADClicked(NativeMediaADData nativeADDataRef) {
            AdLog.debug("ad", "广告点击");
            if (isReport) {
                AdReport.reportClick(activity, 1, 4, placementId);
            }
        }

        @Override
        public void onNoAD(AdError error) {
            if (isReport) {
                AdReport.reportError(activity, 1, 4, placementId, error.getErrorMsg());
            }
            // Same three-attempt rule as onADError; any pending retry is replaced, not added to.
            if (loadCount >= 3) {
                AdLog.error("ad", "adrewardnative.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
                if (null != listener) {
                    listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            } else {
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, retryDelay);
            }
        }
    }
}
