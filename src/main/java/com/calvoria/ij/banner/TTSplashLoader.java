/*
 * Requests a single SDK-rendered splash ad and puts the SDK's own splash view into the caller's
 * container. Construction stores the caller's views and listener in ASplash fields and runs
 * checkPreconditions. init then creates the loader and calls loadSplashAd, which clears the
 * container on the UI thread, rejects an empty code id and passes the timeout to the SDK.
 * SplashListener handles errors, timeouts and the loaded ad. On load it installs the view, hides
 * the caller's skip view and attaches an interaction listener that turns a show into onSuccess and
 * a skip or time-over into onDismissed. The downloading flag, kept by DownloadListener, lets the
 * click handler warn that a download is still running.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.annotation.MainThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;

public class TTSplashLoader extends ASplash {

    private TTSplashAd splashAd;
    private TTAdNative adNative;

    /**
     * Passed as the SDK's load time limit in loadSplashAd; the constructor turns zero into 3000.
     */
    private int timeout = 0;
    private String codeId = "";
    /**
     * Written only by DownloadListener and read by the click handler to decide whether to show the
     * still-downloading toast.
     */
    private boolean downloading = false;

    private TTSplashLoader(){}

    public TTSplashLoader(Activity activity, ViewGroup adContainer, View skipContainer, int timeout, boolean isStretch, String target, ADSplashListener listener, AdConfig slot){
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
        // Validation comes before init, so a stopped activity or a null container fails the
        // constructor with an unchecked exception before the SDK loader is created.
        checkPreconditions();
        init();
    }
    private void init() {
        isReport = ADShow.isRt(activity);
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        adNative = ttAdManager.createAdNative(activity);
        codeId = slot.getPositionCode();
        loadSplashAd();
    }
    private void loadSplashAd(){
        // Views must be changed on the UI thread. runOnUiThread runs the clear immediately when
        // already on that thread and otherwise posts it.
        if(adContainer != null && activity != null){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    adContainer.removeAllViews();
                }
            });
        }
        // An empty code id stops the request only when a listener exists to receive the error;
        // with a null listener the request still goes out.
        if(ActivityUtil.isEmpty(codeId) && listener != null){
            listener.onError(new ADError(-1,"广告条ID空"));
        }else {
            if(isReport){
                AdReport.reportRequest(activity,2,2,codeId);
            }
            // When the timeout passes without an ad, the SDK calls SplashListener.onTimeout
            // instead of onSplashAdLoad.
            adNative.loadSplashAd(buildAdSlot(), new SplashListener(), timeout);
        }
    }
    /**
     * Same orientation-based sizing as the native loader (landscape 1280x755, portrait 1080x1920,
     * otherwise screen width by 1920), but only one ad is requested.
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
        builder.setAdCount(1);
        builder.setCodeId(codeId);
        return builder.build();
    }
    /**
     * Each failure notifies the listener and then throws the checked exception unchecked via
     * sneakyThrow. An empty APPID1 preference only throws when a listener is set.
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
        throw (T) thrown;
    }

    class SplashListener implements TTAdNative.SplashAdListener {
        @Override
        @MainThread
        public void onError(int code, String message) {
            AdLog.error("ad","adsplashTT.onNoAD",new Exception(code + "," + message));
            if(isReport){
                AdReport.reportError(activity,2,2,codeId,message);
            }
            if(listener != null){
                listener.onError(new ADError(code,message));
            }
        }

        @Override
        @MainThread
        public void onTimeout() {
            // A timeout is logged and reported with its own message, and the listener receives
            // code -1.
            AdLog.error("ad","adsplashTT.onNoAD",new Exception("-1,加载超时"));
            if(isReport){
                AdReport.reportError(activity,2,2,codeId,"加载超时");
            }
            if(listener != null){
                listener.onError(new ADError(-1,"超时"));
            }
        }

        @Override
        @MainThread
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            // A null ad is ignored: the listener gets neither an error nor a success.
            if(ttSplashAd != null){
                if(isReport){
                    AdReport.reportLoaded(activity,2,2,codeId);
                }
                // Kept in a field so the click handler can check the ad's interaction type later.
                splashAd = ttSplashAd;
                View splashView = ttSplashAd.getSplashView();
                adContainer.removeAllViews();
                adContainer.addView(splashView);
                // Unlike the native loader, which shows the caller's skip view, this hides it if
                // it is visible.
                if(skipContainer != null){
                    if(skipContainer.getVisibility() == View.VISIBLE){
                        skipContainer.setVisibility(View.GONE);
                    }
                }
                ttSplashAd.setDownloadListener(new DownloadListener());
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Only a click on a download-type ad while a download is already active shows
                    // the please-wait toast; every click still reaches the listener.
                    @Override
                    public void onAdClicked(View view, int type) {
                        if(listener != null){
                            listener.onClicked();
                        }
                        if (splashAd != null && splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            if(downloading){
                                ActivityUtil.showToast(activity,"正在努力下载，请稍候");
                            }
                        }
                        if(isReport){
                            AdReport.reportClick(activity,2,2,codeId);
                        }
                    }

                    // Success is signalled at show time, not load time, so a loaded ad that never
                    // displays never calls onSuccess.
                    @Override
                    public void onAdShow(View view, int type) {
                        if(listener != null){
                            listener.onSuccess();
                        }
                        if(isReport){
                            AdReport.reportShow(activity,2,2,codeId);
                        }
                    }

                    // Skipping and letting the countdown end both close the splash the same way,
                    // through onDismissed.
                    @Override
                    public void onAdSkip() {
                        if(listener != null){
                            listener.onDismissed();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if(listener != null){
                            listener.onDismissed();
                        }
                    }
                });
            }
        }
    }
    /**
     * Same state handling as the native loader's DownloadListener: only the first active callback
     * toasts, and any other state clears the flag.
     */
    class DownloadListener implements TTAppDownloadListener{
        @Override
        public void onDownloadActive(long totalSize, long currSize, String fileName, String appName) {
            if(!downloading){
                downloading = true;
                ActivityUtil.showToast(activity,"下载中...");
            }
        }

        @Override
        public void onDownloadFailed(long totalSize, long currSize, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalSize, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载完成");
            downloading = false;
        }

        @Override
        public void onDownloadPaused(long totalSize, long currSize, String fileName, String appName) {
            ActivityUtil.showToast(activity,"下载暂停");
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
}
