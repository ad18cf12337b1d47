/*
 * Loads and shows a full-screen video ad through the TTAdSdk native loader for an ARewardNative
 * caller. The constructor checks the activity, reads the position code and forced direction from
 * the AdConfig, and creates the loader. loadAd starts a request. FullScreenAdListener then either
 * stores the ad and sets loaded, or schedules retryLoad on the handler until three attempts have
 * failed. showAd plays a loaded ad once and clears loaded, so loadAd must succeed again before the
 * next show. The loaded, loadCount and downloading flags are shared by the outer class, the
 * handler runnable and the SDK callbacks, and AdReport events go out only when isReport is set.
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
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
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

public class FullScreenVideoNative extends ARewardNative {

    private String posId="";
    /**
     * True only between onFullScreenVideoAdLoad and the next showAd or loadAd; it gates both
     * showAd and getExpireTimestamp.
     */
    private boolean loaded;
    private long loadTime;
    /**
     * Attempt number in the current load cycle: loadAd resets it to 1 and each retry raises it
     * before requesting, so onError gives up once it reaches 3.
     */
    private int loadCount=1;

    /**
     * Copied from the slot's direction. Any value other than 0 or 1 leaves the orientation that
     * buildAdSlot takes from the activity's configuration.
     */
    private int orientation=-1;

    /**
     * Set by FullScreenDownloadListener while a download is active; the click handler reads it to
     * decide whether to show the wait toast.
     */
    private boolean downloading=false;

    private TTAdNative adNative;
    private TTFullScreenVideoAd fullScreenAd;

    /**
     * Created on the constructing thread, so retryLoad is posted to that thread's Looper; new
     * Handler() throws if that thread has no Looper.
     */
    private Handler handler=new Handler();

    /**
     * 20 000 ms between a failed attempt and the next retry, so a cycle that fails three times
     * waits about 40 seconds in total on top of the request times.
     */
    private long retryDelay=1000*20;
    private int adCount=1;

    private FullScreenVideoNative(){

    }
    public FullScreenVideoNative(Activity activity, String target, ADRewardListener listener, AdConfig config){
        this.slot=config;
        this.activity=activity;
        this.listener=listener;
        this.target=target;
        // Runs before any field is taken from the config; if the activity is not running it
        // reports onError to the listener and then throws, so the object is never built.
        checkActivity();
        this.isReport= ADShow.isRt(activity);
        posId=slot.getPositionCode();
        orientation=slot.getDirection();
        adNative= TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
    }

    /**
     * The image size starts at 1080x1920, switches to the display's pixel size when the
     * configuration is landscape or portrait, and is finally overridden by the slot direction. For
     * example, a portrait 1080x2340 screen with direction 0 gives HORIZONTAL and 1920x1080. With
     * no activity, only deep link support and the ad count are set, with no code id.
     */
    private AdSlot buildAdSlot(){
        AdSlot.Builder builder=new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdCount( adCount);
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
            // slot direction: 1 forces portrait, 0 forces landscape
            if(this.orientation==1){
                builder.setOrientation(TTAdConstant.VERTICAL);
                expressViewWidth=1080;
                expressViewHeight=1920;
            }else if(this.orientation==0){
                builder.setOrientation(TTAdConstant.HORIZONTAL);
                expressViewWidth=1920;
                expressViewHeight=1080;
            }
            builder.setCodeId(posId)
                    .setImageAcceptedSize((int)expressViewWidth, (int)expressViewHeight);
        }
        return builder.build();
    }

    @SneakyThrows
    private void checkActivity(){
        // Lombok's @SneakyThrows lets this throw the checked Exception without a throws clause, so
        // callers receive it unwrapped.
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
     * Valid only after a successful load: loadTime plus 1 800 000 ms, which is 30 minutes. Returns
     * null before that and once the ad is shown.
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
        // Resetting loaded, loadCount and any pending retry starts a fresh three-attempt cycle, so
        // calling loadAd while a retry is waiting replaces that retry rather than adding a second
        // one.
        loaded=false;
        loadCount=1;
        handler.removeCallbacks(retryLoad);
        if(isReport) {
            AdReport.reportRequest(activity, 2, 4, posId);
        }
        adNative.loadFullScreenVideoAd(buildAdSlot(),new FullScreenAdListener());
    }

    @Override
    public boolean showAd() {
        if(!ActivityUtil.isRunning(activity)){
            AdLog.error("ad", "adrewardnativeTT.show", new Exception("Activity is not running"));
            return false;
        }
        // The age of the loaded ad is not checked here; only the loaded flag and a stored ad are
        // required.
        if(loaded) {
            if (fullScreenAd != null) {
                fullScreenAd.showFullScreenVideoAd(activity);
                // Cleared right after the SDK call so the same ad is not shown twice; this also
                // makes getExpireTimestamp return null.
                loaded=false;
                if(isReport) {
                    AdReport.reportShow(activity, 2, 4, posId);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Runs on the handler thread after retryDelay. If the activity has stopped, checkActivity
     * throws and the error reaches the listener there, and it is swallowed here. An empty posId
     * ends the cycle with an error to the listener.
     */
    private Runnable retryLoad = new Runnable() {
        @Override
        public void run() {
            try {
                checkActivity();
                if (!ActivityUtil.isEmpty(posId)) {
                    // Raised before the request, so onError sees 2 on the first retry and 3 on the
                    // second, where it stops.
                    loadCount++;
                    AdLog.debug("ad", "nativeLoadCount:" + loadCount);
                    if(isReport) {
                        AdReport.reportRequest(activity, 2, 4, posId);
                    }
                    adNative.loadFullScreenVideoAd(buildAdSlot(), new FullScreenAdListener());
                } else {
                    AdLog.debug("ad", "no invalid posid");
                    if (listener != null) {
                        listener.onError(new ADError(-1, "no invalid posid"));
                    }
                }
            }catch (Exception e){
                // Reached when checkActivity throws because the activity has stopped; no further
                // retry is posted, so the cycle ends here.
                e.printStackTrace();
                AdLog.debug("ad", "no invalid activiy");
            }
        }
    };

    /**
     * Receives the result of one load attempt; each request gets a new instance, and all instances
     * update the outer fields.
     */
    class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener {

        @Override
        public void onError(int code, String message) {
            // Cancels any pending retry first, so at most one retryLoad is ever queued.
            handler.removeCallbacks(retryLoad);
            if(isReport) {
                AdReport.reportError(activity, 2, 4, posId, message);
            }
            // Trace: loadAd sets loadCount to 1, so the failures at counts 1 and 2 each post a
            // retry, and the third failure, at count 3, goes to the listener.
            if (loadCount >= 3) {
                // Code 20001 only changes the log tag; the listener receives the same ADError
                // either way.
                if(code==20001) {
                    AdLog.error("ad", "adrewardnativeTT.onNoAD", new Exception(code + "," + message));
                }else{
                    AdLog.error("ad", "adrewardnativeTT.onADError", new Exception(code + "," + message));
                }
                if(listener!=null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                handler.postDelayed(retryLoad, retryDelay);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
            // Stores the ad and stamps loadTime, which getExpireTimestamp turns into a 30-minute
            // validity window.
            fullScreenAd = fullScreenVideoAd;
            loaded = true;
            handler.removeCallbacks(retryLoad);
            loadTime = System.currentTimeMillis();
            if(isReport) {
                AdReport.reportLoaded(activity, 2, 4, posId);
            }
            // onSuccess fires before the download and interaction listeners are attached below.
            if(listener!=null && activity!=null) {
                listener.onSuccess();
            }

            fullScreenAd.setDownloadListener(new FullScreenDownloadListener());
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdVideoBarClick() {
                    AdLog.debug("ad", "广告点击");
                    if(fullScreenAd!=null) {
                        // The wait toast appears only for download-type ads while a download is
                        // already active.
                        if (fullScreenAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && downloading) {
                            ActivityUtil.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                    if(isReport) {
                        AdReport.reportClick(activity, 2, 4, posId);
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
                    AdLog.debug("ad","视频广告激励发放");
                    if(activity!=null&&listener!=null) {
                        listener.onReward();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    // A skipped video grants the reward the same way as a completed one.
                    AdLog.debug("ad","视频广告激励发放");
                    if(activity!=null&&listener!=null) {
                        listener.onReward();
                    }
                }
            });
        }

        @Override
        public void onFullScreenVideoCached() {

        }
    }


    /**
     * Tracks download state for the clicked ad. The first onDownloadActive sets downloading and
     * shows one toast, and idle, pause, failure and finish clear it, so a later active event shows
     * the toast again.
     */
    class FullScreenDownloadListener implements TTAppDownloadListener {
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
