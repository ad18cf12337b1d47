/*
 * Loads and shows a rewarded video ad through the TTAdSdk native loader for an ARewardNative
 * caller. The constructor checks the activity, reads the position code and creates the loader.
 * loadAd starts a request. RewardAdListener then either stores the ad, attaches its interaction
 * and download listeners and sets loaded, or schedules retryLoad on the handler until three
 * attempts have failed. showAd plays the stored ad once and refuses it in the last second before
 * its 30-minute expiry. The reward reaches the listener only through a verified onRewardVerify,
 * and the loaded, loadCount and downloading flags are shared by the outer class, the runnable and
 * the callbacks.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;

import java.util.Date;

import lombok.SneakyThrows;

public class RewardVideoNative extends ARewardNative {

    private String posId="";
    /**
     * Set only at the end of onRewardVideoAdLoad and cleared by loadAd and by a successful showAd.
     * While it is true, RewardAdListener.onError reports straight to the listener instead of
     * retrying.
     */
    private boolean loaded;
    private long loadTime;
    /**
     * Attempt counter for the current cycle, reset to 1 by loadAd and raised by each retryLoad.
     */
    private int loadCount=1;

    private boolean downloading=false;

    private TTAdNative adNative;
    private TTRewardVideoAd rewardAd;

    /**
     * Bound to the Looper of the thread that constructs this object; retryLoad runs on that
     * thread.
     */
    private Handler handler=new Handler();

    /**
     * 20 s wait between a failed attempt and the next one.
     */
    private long retryDelay=1000*20;
    private int adCount=1;

    private RewardVideoNative(){

    }
    public RewardVideoNative(Activity activity, String target, ADRewardListener listener, AdConfig config){
        this.slot=config;
        this.activity=activity;
        this.listener=listener;
        this.target=target;
        // If the activity is not running, this notifies the listener and then throws through
        // @SneakyThrows, aborting construction before the config is read.
        checkActivity();
        this.isReport= ADShow.isRt(activity);
        posId=slot.getPositionCode();
        adNative= TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
    }

    /**
     * The image size defaults to 1080x1920. It becomes the display's pixel size, with the SDK
     * orientation set to match, when the configuration reports landscape or portrait. For an
     * undefined configuration the defaults stay and no orientation is set. No slot direction is
     * applied here.
     */
    private AdSlot buildAdSlot(){
        AdSlot.Builder builder=new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdCount(adCount);
        if(activity!=null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float expressViewWidth = 1080;
            float expressViewHeight = 1920;
            //横竖屏切换适配
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                expressViewWidth = dm.widthPixels;
                expressViewHeight = dm.heightPixels;
                builder.setOrientation(TTAdConstant.HORIZONTAL);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                expressViewWidth = dm.widthPixels;
                expressViewHeight = dm.heightPixels;
                builder.setOrientation(TTAdConstant.VERTICAL);
            }
            // The code id and sizes are set only when an activity exists; the user id is always an
            // empty string.
            builder
                    .setUserID("")
                    .setCodeId(posId)
                    .setImageAcceptedSize((int)expressViewWidth, (int)expressViewHeight);
        }
        return builder.build();
    }

    @SneakyThrows
    private void checkActivity(){
        if(!ActivityUtil.isRunning(activity)){
            if(listener!=null){
                listener.onError(new ADError(-1,"Activity is not running"));
            }
            Exception exception=new Exception("Activity is not running");
            AdLog.error("ad","adrewardnativeTT.precondition",exception);
            throw exception;
        }
    }



    /**
     * Null until a load succeeds and again once the ad is shown. In between it is loadTime plus
     * 30 minutes.
     */
    @Override
    public Date getExpireTimestamp() {
        if(loaded){
            return new Date(loadTime+1800000);
        }else{
            return null;
        }
    }




    @Override
    public void loadAd() {
        if(!ActivityUtil.isRunning(activity)){
            if(listener!=null){
                listener.onError(new ADError(-1,"Activity is not running"));
            }
            return;
        }
        loaded=false;
        loadCount=1;
        // Clearing any queued retry along with the counter makes this call the start of a new
        // three-attempt cycle.
        handler.removeCallbacks(retryLoad);
        if(isReport) {
            AdReport.reportRequest(activity, 2, 8, posId);
        }
        adNative.loadRewardVideoAd(buildAdSlot(),new RewardAdListener());
    }

    @Override
    public boolean showAd() {
        if(!ActivityUtil.isRunning(activity)){
            AdLog.error("ad", "adrewardnativeTT.show", new Exception("Activity is not running"));
            return false;
        }
        if(loaded) {
            if (rewardAd != null) {
                // Refuses the ad within one second of expiry. If it loaded at t=0 the window ends
                // at 1 800 000 ms, so a call at 1 799 000 ms or later returns false and loaded
                // stays true. getExpireTimestamp is non-null here because loaded is true.
                if(System.currentTimeMillis() >= (getExpireTimestamp().getTime() - 1000)){
                    return false;
                }
                rewardAd.showRewardVideoAd(activity);
                // Cleared after the SDK call so the same ad object is not shown twice.
                loaded=false;
                if(isReport) {
                    AdReport.reportShow(activity, 2, 8, posId);
                }
                return true;
            }
        }
            return false;
    }
    private Runnable retryLoad = new Runnable() {
        @Override
        public void run() {
            try {
                // Throws if the activity has stopped; the catch below then ends the cycle without
                // posting another retry.
                checkActivity();
                if (!ActivityUtil.isEmpty(posId)) {
                    // Raised before the request, so the count check in onError sees 2 and then 3
                    // for the two retries.
                    loadCount++;
                    AdLog.debug("ad", "rewardLoadCount:" + loadCount);
                    if(isReport) {
                        AdReport.reportRequest(activity, 2, 8, posId);
                    }
                    adNative.loadRewardVideoAd(buildAdSlot(), new RewardAdListener());
                } else {
                    AdLog.debug("ad", "no invalid posid");
                    if (listener != null) {
                        listener.onError(new ADError(-1, "no invalid posid"));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                AdLog.debug("ad", "no invalid activiy");
            }
        }
    };

    /**
     * Handles one load attempt; each request gets its own instance, but all of them update the
     * outer fields.
     */
    class RewardAdListener implements TTAdNative.RewardVideoAdListener {

        @Override
        public void onError(int code, String message) {
            if(isReport) {
                AdReport.reportError(activity, 2, 8, posId, message);
            }
            // An error arriving while an ad is already loaded goes directly to the listener, with
            // no retry and no change to loaded.
            if (loaded){
                AdLog.error("ad", "adrewardnativeTT.onADError", new Exception(code + "," + message));
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                // Trace: counts 1 and 2 post a retry 20 s later, so the third failure, at count 3,
                // is the one reported to the listener.
                if (loadCount < 3) {
                    AdLog.debug("ad", "adrewardnativeTT.onADError:" + code + "," + message);
                    // Removing before posting keeps at most one retry queued.
                    handler.removeCallbacks(retryLoad);
                    handler.postDelayed(retryLoad, retryDelay);
                } else {
                    AdLog.error("ad", "adrewardnativeTT.onADError", new Exception(code + "," + message));
                    handler.removeCallbacks(retryLoad);
                    if (listener != null) {
                        listener.onError(new ADError(code, message));
                    }
                }
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
            rewardAd = rewardVideoAd;
            handler.removeCallbacks(retryLoad);
            // Starts the 30-minute window used by getExpireTimestamp and showAd.
            loadTime = System.currentTimeMillis();
            if(isReport) {
                AdReport.reportLoaded(activity, 2, 8, posId);
            }
            rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    AdLog.debug("ad", "激励广告显示");
                }

                @Override
                public void onAdVideoBarClick() {

                    if(rewardAd!=null) {
                        // Shows the wait toast only when a download-type ad is clicked while its
                        // download is active.
                        if (rewardAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && downloading) {
                            ActivityUtil.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                    if(isReport) {
                        AdReport.reportClick(activity, 2, 8, posId);
                    }
                }

                @Override
                public void onAdClose() {
                    //广告关闭
                    if(activity!=null&&listener!=null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    AdLog.debug("ad", "激励广告播放完成");
                }

                @Override
                public void onVideoError() {
                    AdLog.error("ad", "adrewardTT.onADError", new Exception("播放失败"));
                    // A playback failure reaches the listener as an ADError with code -1.
                    if(activity!=null&&listener!=null) {
                        listener.onError(new ADError(-1, "播放失败"));
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    AdLog.debug("ad","激励广告激励发放");
                    // Only a verified reward calls onReward; the amount and name are not passed
                    // on.
                    if(rewardVerify&&activity!=null&&listener!=null) {
                        listener.onReward();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    AdLog.debug("ad","激励广告跳过");
                }
            });
            // Cleared before the new download listener is attached, so state left by a previous ad
            // does not suppress the first download toast.
            downloading=false;
            //设置下载监听
            rewardAd.setDownloadListener(new RewardDownloadListener());
            // loaded is set and onSuccess is called only after both listeners are attached, so a
            // show triggered from onSuccess already has them in place.
            loaded=true;
            if(listener!=null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onRewardVideoCached() {

        }
    }


    /**
     * The first onDownloadActive sets downloading and shows a single toast; idle, pause, failure
     * and finish clear it, so the next active event shows the toast again.
     */
    class RewardDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
            downloading=false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if(!downloading) {
                downloading=true;
                ActivityUtil.showToast(activity,"下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载暂停");
            downloading=false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载失败");
            downloading=false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载完成");
            downloading=false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }
}
