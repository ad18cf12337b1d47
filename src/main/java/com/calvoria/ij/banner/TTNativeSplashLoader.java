/*
 * Loads a batch of native ads for a splash slot and shows the first one that is not a video as a
 * full-screen image inside the caller's container. The constructor stores the caller's views and
 * listener in fields inherited from ASplash and runs checkPreconditions. It then calls init, which
 * creates the SDK native loader and starts loadNativeAd, so building an instance is enough to
 * start a request. The NativeAdListener callbacks build an AdNativeSplash view, register it for
 * clicks and impressions, and pass errors, clicks and success to the ADSplashListener, reporting
 * each stage through AdReport when isReport is set. The downloading flag is shared with
 * DownloadListener so the in-progress toast appears once per active download.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.v.view.AdNativeSplash;

import java.util.ArrayList;
import java.util.List;

public class TTNativeSplashLoader extends ASplash {
    private TTAdNative adNative;
    private TTNativeAd nativeAd;
    /**
     * Passed to setAdCount in buildAdSlot; onNativeAdLoad then scans the returned list and keeps
     * only the first entry whose image mode is not video.
     */
    private int adCount = 3;

    /**
     * Zero means "use the default": the constructor replaces it with 3000.
     */
    private int timeout = 0;
    private String codeId = "";
    /**
     * Set by DownloadListener when a download becomes active and cleared when it fails, finishes,
     * pauses or goes idle.
     */
    private boolean downloading = false;

    /**
     * Kept private so every instance goes through the full constructor, which validates its inputs
     * and starts loading.
     */
    private TTNativeSplashLoader(){}

    public TTNativeSplashLoader(Activity activity, ViewGroup adContainer, View skipContainer, int timeout, boolean isStretch, String target, ADSplashListener listener, AdConfig slot){
        this.slot = slot;
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.timeout = timeout;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;

        if(this.timeout == 0){
            this.timeout = 3000;
        }
        // Runs before init, so a stopped activity or a null container reaches the listener as an
        // error and escapes the constructor as an unchecked exception before any SDK call.
        checkPreconditions();
        init();
    }

    private void init() {
        // Decides, once per load, whether every later callback also calls AdReport.
        isReport = ADShow.isRt(activity);
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        adNative = ttAdManager.createAdNative(activity);
        // The slot's position code is both the code id in the request and the id in every report
        // call.
        codeId = slot.getPositionCode();
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Repeats the constructor's checks at the point where the SDK request is issued; any
        // failure throws here, and no request is made.
        checkPreconditions();
        adNative.loadNativeAd(buildAdSlot(), new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK error code and message are logged together, then reported and forwarded
                // unchanged inside an ADError.
                AdLog.error("ad","adsplashTT.onADError",new Exception(code + "," + message));
                if(isReport){
                    AdReport.reportError(activity,2,9,codeId,message);
                }
                if(listener != null){
                    listener.onError(new ADError(code,message));
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // A null or empty list is turned into an error with code -1, and the container is
                // left untouched.
                if(list == null || list.size() == 0){
                    if(listener != null){
                        listener.onError(new ADError(-1,"没有原生自渲染"));
                    }
                    return;
                }
                // Video entries are skipped. For example, a list of [video, image, image] selects
                // index 1. If every entry is a video, nativeAd is not assigned here and the null
                // check below rejects it.
                for(int i = 0;i < list.size();i ++) {
                    if (list.get(i).getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) {
                    } else {
                        nativeAd = list.get(i);
                        break;
                    }
                }
                // At least one image is required because setImage below reads the URL of image 0.
                if(nativeAd == null || nativeAd.getImageList() == null || nativeAd.getImageList().size() == 0){
                    if(listener != null){
                        listener.onError(new ADError(-1,"没有原生自渲染"));
                    }
                    return;
                }
                if(isReport){
                    AdReport.reportLoaded(activity,2,9,codeId);
                }
                // Old content is cleared so the new splash view is the only child, sized to fill
                // the container.
                if(adContainer != null){
                    adContainer.removeAllViews();
                }
                final AdNativeSplash adSplash = new AdNativeSplash(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adContainer.addView(adSplash,lp);
                adSplash.setImageScaleType(isStretch);
                adSplash.setSkipView(skipContainer);
                adSplash.setListener(listener);
                // The ad logo is optional; the splash view only gets one when the ad supplies it.
                if(nativeAd.getAdLogo() != null){
                    adSplash.setLogoImage(nativeAd.getAdLogo());
                }
                adSplash.setImage(nativeAd.getImageList().get(0).getImageUrl());
                // Only download-type ads get the activity and a DownloadListener. That case falls
                // through to the default branch, which only breaks.
                switch (nativeAd.getInteractionType()){
                    case TTAdConstant.INTERACTION_TYPE_DOWNLOAD://下载类型广告
                        nativeAd.setActivityForDownloadApp(activity);
                        nativeAd.setDownloadListener(new DownloadListener());
                    default://其他交互类型,eg:打开围拦网页或者调用拨号
                        break;
                }
                // The whole splash view is the single click target, and the creative-view list is
                // left empty.
                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(adSplash);
                ArrayList<View> creativeViewList = new ArrayList<>();
                nativeAd.registerViewForInteraction(adSplash, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                    // A click notifies the listener first and is reported afterwards.
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        if(listener != null){
                            listener.onClicked();
                        }
                        if(isReport){
                            AdReport.reportClick(activity,2,9,codeId);
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {

                    }

                    // Impressions are reported here, while the listener's onSuccess is called
                    // below as soon as registration finishes.
                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if(isReport){
                            AdReport.reportShow(activity,2,9,codeId);
                        }
                    }
                });
                // The caller's skip view is shown only after the ad view is in place. onSuccess
                // additionally requires a non-null activity.
                if(skipContainer != null){
                    skipContainer.setVisibility(View.VISIBLE);
                }
                if(listener != null && activity != null){
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Progress toasts for download-type native ads. Every state except active resets downloading,
     * so a download that resumes after a pause or failure shows the in-progress toast again.
     */
    class DownloadListener implements TTAppDownloadListener {
        @Override
        public void onDownloadActive(long totalSize, long currSize, String fileName, String appName) {
            if(!downloading){
                downloading = true;
                ActivityUtil.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onDownloadFailed(long totalSize, long currSize, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalSize, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载完成");
            downloading = false;
        }

        @Override
        public void onDownloadPaused(long totalSize, long currSize, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载暂停");
            downloading = false;
        }

        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }

    /**
     * Chooses the accepted image size from the orientation: landscape asks for 1280x755 and
     * portrait for 1080x1920. Any other orientation keeps the screen width with height 1920 (a
     * 720-pixel-wide screen gives 720x1920). Without an activity the size is 1080x1920.
     */
    private AdSlot buildAdSlot() {
        int imgWidth;
        int imgHeight;
        if(activity != null){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int orientation = activity.getResources().getConfiguration().orientation;
            imgWidth = displayMetrics.widthPixels;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imgWidth = 1280;
                imgHeight = 755;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                imgWidth = 1080;
                imgHeight = 1920;
            } else {
                imgHeight = 1920;
            }
        }else{
            imgWidth = 1080;
            imgHeight = 1920;
        }
        AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(imgWidth, imgHeight);
        builder.setNativeAdType(2);
        builder.setAdCount(adCount);
        builder.setCodeId(codeId);
        return builder.build();
    }

    /**
     * Each failure notifies the listener before throwing, and the catch rethrows the checked
     * Exception through sneakyThrow so callers need no throws clause. An empty APPID1 preference
     * throws only when a listener is set; with no listener it passes silently.
     */
    private void checkPreconditions() {
        try {
            if(!ActivityUtil.isRunning(activity)){
                if(listener != null){
                    listener.onError(new ADError(-1,"Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                AdLog.error("ad","adsplashTT.precondition",e);
                throw e;
            }
            if (adContainer == null) {
                if(listener != null){
                    listener.onError(new ADError(-1,"广告容器不能为null"));
                }
                Exception e = new Exception("广告容器不能为null");
                AdLog.error("ad","adsplashTT.precondition",e);
                throw e;
            }
            if(ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1",""))){
                if(listener != null) {
                    listener.onError(new ADError(-1, "网盟AppId空"));
                    throw new Exception("网盟AppId空");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged with
        // no ClassCastException. Callers write "throw sneakyThrow(t)" only to satisfy the
        // compiler, because this method never returns.
        throw (T) thrown;
    }
}
