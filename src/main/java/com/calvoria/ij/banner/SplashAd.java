/*
 * Loads a full-screen express ad into a caller's container after checking that the activity is
 * running, the container exists and an app id is stored in preferences. The constructor fills the
 * inherited fields, then initAdNative creates the SDK loader and calls loadSplashAd, which
 * requests ads sized by buildAdSlot. From the returned list, the first ad that is not a video is
 * rendered. Only when rendering succeeds is it wrapped in an AdNativeSplash inside the container
 * and the listener told of success; earlier failures go to listener.onError. Download-type ads
 * also get a DownloadListener that shows progress toasts.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.v.view.AdNativeSplash;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;

import java.util.List;

import lombok.SneakyThrows;

/**
 * 开屏广告
 */
public class SplashAd extends ASplash
{
    private int maxRetries = 3;
    private int timeoutMs = 0;
    private String codeId = "";
    private TTAdNative adNative;
    private TTSplashAd splashAd;
    /**
     * Set while a download is running, so the in-progress toast appears once per run; any stop of
     * the download resets it.
     */
    private boolean downloading = false;

    private SplashAd(){}

    public SplashAd(Activity activity, ViewGroup adContainer, View skipContainer, int timeoutMs, boolean isStretch, String target, ADSplashListener listener, AdConfig adConfig)
    {
        this.slot = adConfig;
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.timeoutMs = timeoutMs;
        this.target = target;
        this.listener = listener;
        this.isStretch = isStretch;
        if (this.timeoutMs == 0)//默认加载3秒
        {
            this.timeoutMs = 3000;
        }
        // Fails before any SDK object is created; the same check runs again at the start of each
        // load.
        checkPreconditions();
        initAdNative();
    }

    private void initAdNative()
    {
        // The report flag and position code must be set before loadSplashAd, because its ad slot
        // and callbacks use them.
        isReport = ADShow.isRt(activity);
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        codeId = slot.getPositionCode();
        loadSplashAd();
    }

    private void loadSplashAd()
    {
        checkPreconditions();
        // Requests express interaction ads with the slot from buildAdSlot; all results arrive
        // asynchronously in the listener below.
        this.adNative.loadInteractionExpressAd(buildAdSlot(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Errors are logged, reported when reporting is on, and passed to the listener
                // with the SDK's code and message.
                AdLog.error("ad", "adsplashTT.onError没有原生模板", new Exception(code + ";" + msg));
                if (isReport)
                {
                    AdReport.reportError(activity, 2, 14, codeId, msg);
                }
                if (listener != null)
                {
                    listener.onError(new ADError(code, msg));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is handled the same way as finding no usable ad.
                if (ads == null || ads.size() == 0)
                {
                    if (listener != null)
                    {
                        listener.onError(new ADError(-1, "adsplashTT没有原生模板"));
                    }
                    return;
                }
                TTNativeExpressAd ad = null;
                // 跳过图片模式为5的广告
                for (int i = 0; i < ads.size(); i++)
                {
                    if (ads.get(i).getImageMode() != TTAdConstant.IMAGE_MODE_VIDEO)
                    {
                        ad = ads.get(i);
                        break;
                    }
                }
                // Reached when every returned ad is a video ad.
                if (ad == null)
                {
                    if (listener != null)
                    {
                        listener.onError(new ADError(-1, "adsplashTT没有原生模板"));
                    }
                    return;
                }
                if (isReport)
                {
                    AdReport.reportLoaded(activity, 2, 14, codeId);
                }
                // The interaction listener is set before render so that the render success or
                // failure callback has somewhere to go.
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (isReport)
                        {
                            AdReport.reportClick(activity, 2, 14, codeId);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        AdLog.error("ad", "adsplashTT.onRenderFail没有原生模板", new Exception(code + ";" + msg));
                        if (listener != null)
                        {
                            listener.onError(new ADError(code, msg));
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // With no container, nothing is shown and the listener hears neither
                        // success nor error.
                        if (adContainer != null)
                        {
                            // Clears the container so each render leaves a single wrapper, then
                            // hands the rendered view, skip view, listener and scale mode to
                            // AdNativeSplash.
                            adContainer.removeAllViews();
                            AdNativeSplash n = new AdNativeSplash(activity);
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            adContainer.addView(n, lp);
                            n.setImageScaleType(isStretch);
                            n.setSkipView(skipContainer);
                            n.setListener(listener);
                            n.iconView.setVisibility(View.INVISIBLE);
                            n.imageView.setVisibility(View.VISIBLE);
                            n.setAdView(view);
                            // The skip view becomes visible only once an ad has rendered.
                            if (skipContainer != null)
                            {
                                skipContainer.setVisibility(View.VISIBLE);
                            }
                            if (listener != null && activity != null)
                            {
                                listener.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onAdDismiss() {

                    }
                });
                ad.render();
                // Download handling is attached only for download-type ads; other interaction
                // types get no download listener.
                switch (ad.getInteractionType()) {
                    case TTAdConstant.INTERACTION_TYPE_DOWNLOAD: // 下载类广告
                        ad.setDownloadListener(new DownloadListener());
                        break;
                }
            }
        });
    }

    /**
     * Shows toasts for download progress. The downloading flag keeps repeated active callbacks
     * from showing the same toast, and pause, failure, finish or idle clear it so the next active
     * run shows it again.
     */
    class DownloadListener implements TTAppDownloadListener
    {
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloading)
            {
                downloading = true;
                ActivityUtil.showToast(activity,  "下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity,  "下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载完成");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }

        @Override
        public void onIdle() {
            downloading = false;
        }
    }

    /**
     * Image size depends on orientation: landscape asks for 1280x755, portrait for 1080x1920, and
     * any other orientation for the screen's pixel width by 1920. The express view size is the
     * full screen, converted from pixels to dp.
     */
    private AdSlot buildAdSlot()
    {
        int imgWidth = 1080;
        int imgHeight = 1920;
        if (activity != null)
        {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int orientation = activity.getResources().getConfiguration().orientation;
            imgWidth = metric.widthPixels;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                imgWidth = 1280;
                imgHeight = 755;
            }
            else if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                imgWidth = 1080;
            }
        }
        AdSlot.Builder adBuilder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imgWidth, imgHeight);
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int surfaceWidth = outMetrics.widthPixels;
        int surfaceHeight = outMetrics.heightPixels;
        adBuilder.setExpressViewAcceptedSize(DensityUtil.px2dp(activity, surfaceWidth), DensityUtil.px2dp(activity, surfaceHeight));
        adBuilder.setCodeId(codeId);
        return adBuilder.build();
    }

    /**
     * Runs on construction and before each load; SneakyThrows lets its checked exceptions escape
     * the constructor without a throws clause.
     */
    @SneakyThrows
    private void checkPreconditions()
    {
        // A stopped activity or a missing container notifies the listener and then throws.
        if (!ActivityUtil.isRunning(activity))
        {
            if (listener != null) listener.onError(new ADError(-1, "Activity is not running"));
            Exception x = new Exception("Activity is not running");
            AdLog.error("ad", "adsplashTT.precondition", x);
            throw x;
        }
        if (this.adContainer == null)
        {
            if (listener != null) listener.onError(new ADError(-1, "广告容器不能为null"));
            Exception x = new Exception("广告容器不能为null");
            AdLog.error("ad", "adsplashTT.precondition", x);
            throw x;
        }
        // An empty app id under the APPID1 preference key is reported to the listener and thrown
        // when a listener is set.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = pref.getString("APPID1", "");
        if (ActivityUtil.isEmpty(appId) && listener != null)
        {
            listener.onError(new ADError(-1, "网盟AppId空"));
            throw new Exception("网盟AppId空");
        }
    }
}
