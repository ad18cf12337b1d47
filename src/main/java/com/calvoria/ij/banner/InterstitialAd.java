/*
 * Wraps the ad SDK's unified interstitial for one ad slot: loading an ad, showing it full screen
 * or as a popup, and reporting its lifecycle to an ADListener and, when enabled, to AdReport. The
 * constructor and loadAd both go through loadInterstitial, which tears down any earlier ad, checks
 * the activity, builds the SDK object and starts the load 100 ms later. InterstitialAdListener
 * gets the SDK callbacks: it shows the ad on arrival when autoShow is set, and it destroys the ad
 * on close. The interstitialAd field is shared by the load, show and close paths, and destroyAd
 * resets it to null.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

public class InterstitialAd extends AInterstitial {
    /**
     * Created in loadInterstitial and set to null by destroyAd; every show path and the delayed
     * load check it for null, so calls made after a close or a failed load do nothing.
     */
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Taken from the slot's position code; if it is empty, loadInterstitial reports onError and
     * creates no SDK object.
     */
    private String adPosId = "";

    /**
     * The fields must be assigned before loadInterstitial runs, because it reads activity,
     * listener, slot, target and adPosId.
     */
    public InterstitialAd(Activity activity, boolean isAutoShow, String target, ADListener listener, AdConfig slot) {
        try {
            destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitial.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = isAutoShow;
        this.listener = listener;
        this.target = target;
        this.isReport = ADShow.isRt(activity);
        adPosId = slot.getPositionCode();
        // A stopped activity has already been told to the listener.
        try {
            loadInterstitial();
        } catch (Exception e) {
            AdLog.error("ad", "initInterstitial.load", e);
        }
    }

    /**
     * Maps an SDK autoplay policy to a play policy: ALWAYS gives AUTO, NEVER gives MANUAL, and
     * WIFI gives AUTO only while a Wi-Fi network is connected. Any other value gives UNKNOWN.
     */
    public static int getNetworkPlayPolicy(int policy, Context context) {
        switch (policy) {
            case VideoOption.AutoPlayPolicy.ALWAYS:
                return VideoOption.VideoPlayPolicy.AUTO;
            case VideoOption.AutoPlayPolicy.WIFI:
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Only the Wi-Fi network is queried, so a device on mobile data alone gets
                    // MANUAL.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo
                            (ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return VideoOption.VideoPlayPolicy.AUTO;
                    } else {
                        return VideoOption.VideoPlayPolicy.MANUAL;
                    }
                } catch (Exception e) {
                    // A failure while reading connectivity state returns UNKNOWN instead of
                    // propagating out of the switch.
                    return VideoOption.VideoPlayPolicy.UNKNOWN;
                }
            case VideoOption.AutoPlayPolicy.NEVER:
                return VideoOption.VideoPlayPolicy.MANUAL;
        }
        return VideoOption.VideoPlayPolicy.UNKNOWN;
    }

    /**
     * A non-empty appId on the slot wins. Otherwise, in portrait, ADShow is asked with type 7
     * first and falls back to type 1 if that gives an empty string; in landscape, only type 1 is
     * asked.
     */
    private String resolveAppId(Context context) {
        String appId = "";
        if (ActivityUtil.isEmpty(slot.getAppId())) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                appId = ADShow.getInstance().getAppId(context, 7, target, 1);
            if (TextUtils.isEmpty(appId))
                appId = ADShow.getInstance().getAppId(context, 1, target, 1);
        } else {
            appId = slot.getAppId();
        }
        return appId;
    }

    /**
     * Runs destroyAd and checkActivity first, so a stale ad never survives a reload and a stopped
     * activity aborts the load with an exception before any SDK object is made.
     */
    private void loadInterstitial() {
        destroyAd();
        checkActivity();
        if (ActivityUtil.isEmpty(adPosId)) {
            if (listener != null)
                listener.onError(new ADError(-1, "无普通广告位"));
        } else {
            interstitialAd = new UnifiedInterstitialAD(activity, resolveAppId(activity), adPosId, new InterstitialAdListener());

            VideoOption.Builder builder = new VideoOption.Builder();
            builder.build();

            // Videos autoplay muted inside the interstitial, and the detail page plays with sound.
            VideoOption videoOption = builder
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                    .setDetailPageMuted(false)
                    .build();

            interstitialAd.setVideoOption(videoOption);
            // Because ALWAYS was set just above, this passes AUTO whatever the network state.
            interstitialAd.setVideoPlayPolicy(getNetworkPlayPolicy(videoOption.getAutoPlayPolicy(), activity));
            if (isReport) AdReport.reportRequest(activity, 1, 1, adPosId);
            // The Handler binds to the calling thread's Looper. If destroyAd runs within the 100
            // ms, interstitialAd is null by then and loadAD is skipped.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (interstitialAd != null) {
                        interstitialAd.loadAD();
                    }
                }
            }, 100);
        }
    }

    /**
     * Receives the SDK callbacks for the ad currently held in interstitialAd. Only receive, no-ad,
     * click and close do any work.
     */
    class InterstitialAdListener implements UnifiedInterstitialADListener {
        @Override
        public void onADReceive() {// 广告加载成功，可在此回调后进行广告展示
            if (isReport) AdReport.reportLoaded(activity, 1, 1, adPosId);
            // A media listener is attached only for video ads; all of its callbacks are empty.
            if (interstitialAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                interstitialAd.setMediaListener(new VideoMediaListener());
            }
            // With autoShow, the ad pops up as soon as it arrives. The activity is passed only
            // while it is not finishing; otherwise the no-argument SDK overload is used.
            if (autoShow && interstitialAd != null) {
                if (activity != null && !activity.isFinishing())
                    interstitialAd.showAsPopupWindow(activity);
                else
                    interstitialAd.showAsPopupWindow();
                if (isReport) AdReport.reportShow(activity, 1, 1, adPosId);
            }
            if (listener != null && interstitialAd != null)
                listener.onSuccess();
        }

        @Override
        public void onVideoCached() {
        }

        /**
         * Logs the SDK code and message, reports them when reporting is on, and forwards them
         * unchanged as an ADError.
         */
        @Override
        public void onNoAD(AdError error) {
            AdLog.error("ad", "adinterstitial.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            if (isReport)
                AdReport.reportError(activity, 1, 1, adPosId, error.getErrorMsg());
            if (listener != null)
                listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));//广告加载失败
        }

        @Override
        public void onADOpened() {//广告弹出时回调

        }

        @Override
        public void onADExposure() {//广告曝光时回调

        }

        @Override
        public void onADClicked() {
            if (isReport) AdReport.reportClick(activity, 1, 1, adPosId);
        }

        @Override
        public void onADLeftApplication() {//广告离开应用时回调

        }

        /**
         * The listener hears onClose before teardown. After that, show calls do nothing until
         * loadAd builds a new ad.
         */
        @Override
        public void onADClosed() {//广告关闭时回调
            if (listener != null)
                listener.onClose();
            try {
                destroyAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    class VideoMediaListener implements UnifiedInterstitialMediaListener {
        @Override
        public void onVideoInit() {

        }

        @Override
        public void onVideoLoading() {

        }

        @Override
        public void onVideoReady(long duration) {

        }

        @Override
        public void onVideoStart() {

        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError(AdError adError) {

        }

        @Override
        public void onVideoPageOpen() {

        }

        @Override
        public void onVideoPageClose() {

        }

    }

    /**
     * Closes and destroys the SDK object before dropping the reference, and empties the inherited
     * container. It is safe to call repeatedly because each step is guarded by a null check.
     */
    private void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    /**
     * Tells the listener onError, logs the failure, and then throws. Every caller shown here wraps
     * the call in a catch, so the exception only ends the load.
     */
    private void checkActivity() {
        if (!ActivityUtil.isRunning(activity)) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adinterstitial.precondition", e);
            // Throws the checked Exception unchecked; loadAd and the constructor catch it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void closeAd() {
        try {
            destroyAd();
        } catch (Exception e) {
            AdLog.error("ad", "closeAd", e);
        }
    }

    /**
     * Teardown failures are only printed, so a broken previous ad does not stop a fresh load.
     * loadInterstitial repeats both steps internally.
     */
    @Override
    public void loadAd() {
        try {
            destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkActivity();
            loadInterstitial();
        } catch (Exception e) {
            AdLog.error("ad", "AInterstitial.loadAd", e);
        }
    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            if (activity != null && !activity.isFinishing())
                interstitialAd.show(activity);
            else
                interstitialAd.show();
            if (isReport) AdReport.reportShow(activity, 1, 1, adPosId);
        }
    }

    @Override
    public void showAsPopupWindow() {
        if (interstitialAd != null) {
            if (activity != null && !activity.isFinishing())
                interstitialAd.showAsPopupWindow(activity);
            else
                interstitialAd.showAsPopupWindow();
            if (isReport) AdReport.reportShow(activity, 1, 1, adPosId);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so callers need no throws clause.
        // The RuntimeException return type lets them write throw sneakyThrow(e), which ends the
        // branch as far as the compiler is concerned.
        throw (T) thrown;
    }
}
