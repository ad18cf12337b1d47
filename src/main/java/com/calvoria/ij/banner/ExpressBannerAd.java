/*
 * Shows a banner ad from the SDK's express template ads inside a container, which is either looked
 * up by id, passed in, or created as a frame layer at the top or bottom of the activity window.
 * Each constructor records its settings and sizes, then calls setupContainer, which checks the
 * activity and container, reads the app id from the default shared preferences, creates the SDK
 * loader and starts the first load. Results arrive at ExpressAdLoadListener, which keeps one ad
 * and renders it; a successful render wraps the ad view and a close button into the container.
 * Refresh runs through refreshTask, which checks on a worker thread whether the app process is in
 * the foreground and posts a message to refreshHandler, which then reloads or reschedules.
 * clearBanner cancels pending refreshes and destroys the held ad.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Banner backed by a TTAdNative express (template) ad, with optional periodic refresh.
 */
public class ExpressBannerAd extends ABanner {
    /**
     * SDK loader created in setupContainer; while it is null, loadAd reports an error instead of
     * requesting, and the refresh paths do nothing.
     */
    private TTAdNative adNative;
    /**
     * Position code taken from the slot config; it is put into the ad slot and passed to every
     * report call.
     */
    private String codeId = "";
    /**
     * The one ad currently held; it is destroyed before a newly loaded ad replaces it, and again
     * by clearBanner.
     */
    private TTNativeExpressAd expressAd = null;
    /**
     * Number of ads asked for in each request; only the first ad returned is used.
     */
    private int adCount = 1;
    private boolean loadInProgress = true;
    /**
     * Makes the downloading toast appear once per active download; idle, pause, failure and finish
     * reset it.
     */
    private boolean downloading = false;

    /**
     * Receives the result of one load request; a success takes the first ad, wires its listeners,
     * schedules the next refresh and starts rendering.
     */
    class ExpressAdLoadListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            // Drops any queued refresh, so the only pending task is the retry chosen below, if
            // any.
            refreshHandler.removeCallbacks(refreshTask);
            if (isReport)
                AdReport.reportError(activity, 2, 3, codeId, message);
            // An error stops with a listener callback when the code is positive and not 20001 or
            // 40020, or when a load is pending, or when refresh is off. Otherwise it retries in 30
            // s. loadAd sets loadInProgress; a refresh tick clears it again after its loadAd.
            if ((code != 20001 && code != 40020 && code > 0) || loadInProgress || refresh == 0) {
                // Trace: code 20001, no load pending and refresh 60 goes to the else branch and
                // retries in 30 s; code 40004 always lands here, because it is positive and
                // neither excluded value.
                loadInProgress = false;
                AdLog.error("ad", "banner没有原生模板", new Exception(code + message));
                if (listener != null) //广告展示错误，中断轮播
                    listener.onError(new ADError(code, message));
            } else {
                // The retry goes through refreshTask, so the foreground check still runs before
                // the next load.
                refreshHandler.postDelayed(refreshTask, 30 * 1000);
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // An empty result counts as no fill: with refresh on it retries in 30 s, otherwise the
            // listener gets error -1.
            if (ads == null || ads.size() == 0) {
                try {
                    refreshHandler.removeCallbacks(refreshTask);
                    if (refresh > 0) {
                        refreshHandler.postDelayed(refreshTask, 30 * 1000);
                    } else {
                        AdLog.info("ad", "banner没有原生模板，取模板。");
                        if (listener != null)
                            listener.onError(new ADError(-1, "onNoAD"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (isReport)
                AdReport.reportLoaded(activity, 2, 3, codeId);
            // Clearing the flag here lets later errors on refresh loads take the retry path
            // instead of stopping.
            loadInProgress = false;
            // Destroys the previous ad before the reference is replaced; a failing destroy is
            // ignored so the new ad is still used.
            if (expressAd != null) {
                try {
                    expressAd.destroy();
                } catch (Exception e) {
                }
            }
            expressAd = ads.get(0);
            expressAd.setSlideIntervalTime(0);
            // Render callbacks build the visible banner; clicks are only reported and shows are
            // not handled here.
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (isReport)
                        AdReport.reportClick(activity, 2, 3, codeId);
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    try {
                        refreshHandler.removeCallbacks(refreshTask);
                        if (refresh > 0) {
                            refreshHandler.postDelayed(refreshTask, 30 * 1000);
                        } else {
                            try {
                                if (listener != null && activity != null) //广告展示错误，中断轮播
                                    listener.onError(new ADError(-1, "没有原生模板"));
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Empties the container so it holds only the banner built below.
                    if (bannerContainer != null)
                        bannerContainer.removeAllViews();
                    AdNativeBanner banner = new AdNativeBanner(activity);
                    banner.setHeight(defaultHeight);
                    TextView closeView = banner.closeView;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
                    // The close view is removed and added again after the ad view, so it is drawn
                    // on top and keeps its original layout params.
                    banner.removeView(closeView);
                    banner.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    banner.addView(closeView, params);

                    closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                    // Set either way, so a close view shown later by setShowClose closes the banner.
                    closeView.setOnClickListener(new CloseClickListener(banner));
                    bannerView = banner;
                    // A container with a fixed pixel height is filled by the banner; for
                    // match_parent or wrap_content the banner gets defaultHeight, e.g. 150 px for
                    // a container declared 150 px high, else the 50-unit default.
                    if (bannerContainer.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT && bannerContainer.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        bannerContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        bannerContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
                    }
                    try {
                        // An unparsable color string is ignored and the view keeps its current
                        // background.
                        bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
                    } catch (Exception e) {
                    }

                    // The banner becomes visible only when autoShow is true; setVisible also
                    // reports a show in that case.
                    setVisible(autoShow);
                }
            });
            // Only download-type ads get a listener; the other interaction types need nothing
            // here.
            switch (expressAd.getInteractionType()) {
                case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                    expressAd.setDownloadListener(new DownloadListener());
                    break;
                case TTAdConstant.INTERACTION_TYPE_BROWSER:
                case TTAdConstant.INTERACTION_TYPE_DIAL:
                case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
                default:
                    break;
            }
            // The next refresh is timed from this load, in seconds: refresh 45 posts the task
            // 45000 ms ahead.
            refreshHandler.removeCallbacks(refreshTask);
            if (refresh > 0)
                refreshHandler.postDelayed(refreshTask, refresh * 1000);
            // onSuccess is called right after render starts, before onRenderSuccess or
            // onRenderFail has run.
            expressAd.render();
            if (listener != null && activity != null) //广告展示成功
                listener.onSuccess();
        }
    }

    /**
     * Shows toasts as a download-type ad's download changes state, and resets the downloading
     * flag.
     */
    class DownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Only the first active callback shows a toast; later progress callbacks stay silent
            // until a reset.
            if (!downloading) {
                downloading = true;
                ActivityUtil.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载完成");
            downloading = false;
        }
    }

    /**
     * Close button handler: tells the listener, then clears the banner; if the listener throws,
     * the catch still runs clearBanner.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup container;

        private CloseClickListener(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void onClick(View v) {
            try {
                if (listener != null)
                    listener.onClose();
                clearBanner();
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustombannerTT.closedClick", e);
                try {
                    clearBanner();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Private, so every outside instance is built through a constructor that takes an activity, a
     * container source and a slot.
     */
    private ExpressBannerAd() {
    }

    /**
     * Finds the container by id; a positive width or height in its layout params replaces the
     * defaults.
     */
    public ExpressBannerAd(Activity activity, int containerId, boolean autoShow,
                           String target, ADListener listener, AdConfig slot) throws Exception {
        try {
            clearBanner();
        } catch (Exception e) {
            AdLog.error("ad", "initBannerTT.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        // Fallback height is the pixel value DensityUtil.dp2px gives for 50; a positive container
        // height below replaces it.
        this.defaultHeight = DensityUtil.dp2px(activity, 50);

        if (this.activity != null) {
            try {
                bannerContainer = (ViewGroup) this.activity.findViewById(containerId);
                if (bannerContainer != null) {
                    int h = bannerContainer.getLayoutParams().height;
                    // Only positive sizes count, so match_parent (-1) and wrap_content (-2) keep
                    // the defaults.
                    if (h > 0)
                        defaultHeight = h;
                    int w = bannerContainer.getLayoutParams().width;
                    if (w > 0)
                        defaultWidth = w;
                }
            } catch (Exception e) {
                bannerContainer = null;
                AdLog.error("ad", "initBannerTT", e);
                // A failed lookup, such as a view that is not a ViewGroup, becomes an exception
                // for the caller; a lookup that returns null instead fails later in
                // setupContainer.
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        setupContainer(bannerContainer);
    }

    /**
     * Uses the given container as is and reads its size the same way the id constructor does.
     */
    public ExpressBannerAd(Activity activity, ViewGroup container, boolean autoShow, String target,
                           ADListener listener, AdConfig slot) {
        try {
            clearBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.bannerContainer = container;
        this.listener = listener;
        this.target = target;
        this.defaultHeight = DensityUtil.dp2px(activity, 50);
        // A container not yet attached to a parent has no layout params and keeps the defaults.
        if (this.bannerContainer != null && bannerContainer.getLayoutParams() != null) {
            int h = bannerContainer.getLayoutParams().height;
            if (h > 0)
                defaultHeight = h;
            int w = bannerContainer.getLayoutParams().width;
            if (w > 0)
                defaultWidth = w;
        }

        setupContainer(bannerContainer);
    }

    /**
     * Builds its own FrameLayout and adds it over the activity content, at the top or bottom with
     * the given margin.
     */
    public ExpressBannerAd(Activity activity, BannerPosition position, int margin, boolean autoShow, String target,
                           ADListener listener, AdConfig slot) {
        try {
            clearBanner();
        } catch (Exception e) {
            AdLog.error("ad", "initBannerTT.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        this.defaultHeight = DensityUtil.dp2px(activity, 50);
        if (this.activity != null) {
            // Height is defaultHeight in pixels, so the window banner always gets the 50-unit
            // default.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight);
            if (position == BannerPosition.TOP) {
                layoutParams.topMargin = margin;
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.bottomMargin = margin;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            bannerContainer = new FrameLayout(activity);
            this.activity.addContentView(bannerContainer, layoutParams);
            // Marks the container as owned, so clearBanner detaches it from its parent.
            isWindow = true;
        }
        setupContainer(bannerContainer);
    }

    /**
     * Depth-first, each child listed before its own descendants: a root with A (holding A1) and B
     * gives [A, A1, B]; a view that is not a group gives an empty list.
     */
    private List<View> collectChildViews(View rootView) {
        List<View> views = new ArrayList<>();

        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                views.add(childView);

                // 递归收集子视图
                views.addAll(collectChildViews(childView));
            }
        }

        return views;
    }

    /**
     * checkPreconditions throws when a check fails, so loadAd runs only with a running activity
     * and a container.
     */
    private void checkAndLoad() {
        checkPreconditions();
        loadAd();
    }

    /**
     * Order matters: checks, app id, report flag, SDK loader and code id must all be set before
     * the first load. An empty APPID1 stops setup only when a listener exists to receive the
     * error.
     */
    private void setupContainer(ViewGroup container) {
        checkPreconditions();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = sharedPreferences.getString("APPID1", "");
        if (ActivityUtil.isEmpty(appId) && listener != null) {
            listener.onError(new ADError(-1, "网盟AppId空"));
            return;
        }

        isReport = ADShow.isRt(activity);

        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // slot must be non-null here; the code id is read once and kept for all later loads.
        codeId = slot.getPositionCode();
        checkAndLoad();
    }

    /**
     * With an activity, size comes from defaultHeight and from defaultWidth or the screen width,
     * e.g. 1080 x 150 px; without one, 600 x 90 is used.
     */
    private AdSlot buildAdSlot() {
        int w = 600;
        int h = 90;
        if (activity != null) {
            h = defaultHeight;
            if (defaultWidth <= 0) {
                w = ScreenUtil.getScreenWidth(activity);
            } else {
                w = defaultWidth;
            }
            Log.e("=========", w + ":" + h);
        }
        AdSlot.Builder builder = new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(w, h).setAdCount(adCount);
        // The express view size is passed through px2dp, while the image size above stays in
        // pixels.
        builder.setExpressViewAcceptedSize(DensityUtil.px2dp(activity, w), DensityUtil.px2dp(activity, h));
        builder.setCodeId(codeId);
        return builder.build();
    }

    /**
     * Cancels refresh, destroys the held ad and empties the container. A window-owned container is
     * detached only when a banner view was present.
     */
    private void clearBanner() {
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshTask);
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }

        // Without a container there is nothing to empty or detach.
        if (this.bannerContainer == null) {
            return;
        }
        this.bannerContainer.removeAllViews();

        // When no banner view was ever built, an owned window container stays attached.
        if (this.bannerView == null) {
            return;
        }

        if (this.isWindow) {
            ViewGroup parent = (ViewGroup) this.bannerContainer.getParent();
            if (parent != null) {
                parent.removeView(bannerContainer);
            }
        }
        this.bannerView = null;
    }

    /**
     * Lombok's SneakyThrows lets the checked exception leave without a throws clause, so each
     * constructor can end with it.
     */
    @SneakyThrows
    private void checkPreconditions() {
        // The listener is told first, then the exception is thrown, so a caller may see both.
        if (!ActivityUtil.isRunning(this.activity)) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adbannerTT.precondition", e);
            throw e;
        }

        if (this.bannerContainer == null) {
            if (listener != null)
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            Exception e = new Exception("广告位置容器不能为null");
            AdLog.error("ad", "adbannerTT.precondition", e);
            throw e;
        }
    }

    @Override
    public void loadAd() {
        // Cancels the pending timer so a direct load does not get a second load from refresh.
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshTask);

        if (!ActivityUtil.isRunning(this.activity)) {
            if (listener != null)
                listener.onError(new ADError(-1, "Activity is not running"));
            return;
        }
        loadInProgress = true;
        if (adNative != null) {
            if (isReport) {
                AdReport.reportRequest(activity, 2, 3, codeId);
            }
            // Each request gets a new listener object, and all of them write the same fields of
            // this banner.
            adNative.loadBannerExpressAd(buildAdSlot(), new ExpressAdLoadListener());
        } else {
            if (listener != null)
                listener.onError(new ADError(-1, "未创建对象"));
        }
    }

    @Override
    public void removeBanner() {
        try {
            clearBanner();
        } catch (Exception e) {
            AdLog.error("ad", "remove banner", e);
        }
    }

    @Override
    public void setBackgroupColor(String bgColor) {
        // An empty color falls back to fully transparent ARGB black.
        defaultBgColor = ActivityUtil.isEmpty(bgColor) ? "#00000000" : bgColor;
        if (bannerView != null) {
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setRefresh(int refresh) {
        // Compares the raw argument with the stored, clamped value, so setRefresh(10) twice clamps
        // and reschedules both times.
        if (refresh == this.refresh) {
            return;
        }
        this.refresh = refresh;
        // Clamps to 30..120 seconds with 0 meaning off: 10 becomes 30, 200 becomes 120, and a
        // negative value such as -5 becomes 30.
        if (this.refresh < 30 && this.refresh != 0) {
            this.refresh = 30;
        }
        if (this.refresh > 2 * 60) {
            this.refresh = 2 * 60;
        }
        // Reschedules only once a banner exists; before that, the next schedule is set when a load
        // succeeds.
        if (bannerView != null) {
            refreshHandler.removeCallbacks(this.refreshTask);
            if (this.refresh > 0)
                refreshHandler.postDelayed(this.refreshTask, this.refresh * 1000);
        }
    }

    @Override
    public void setShowClose(boolean showClose) {
        // Stored for banners built later, since onRenderSuccess reads showClose when it makes the
        // close view.
        this.showClose = showClose;
        if (bannerView != null) {
            try {
                if (bannerView instanceof AdNativeBanner) {
                    ((AdNativeBanner) bannerView).closeView.setVisibility(this.showClose ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.error("ad", "banner setShowClose:", e);
            }
        }
    }

    @Override
    public void setSubtitleColor(String subtitleColor) {
        // The value is stored, and applied at once only when the current banner view is an
        // AdNativeBanner; the other style setters below work the same way.
        this.subtitleColor = subtitleColor;
        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setSubtitleColor(subtitleColor);
            }
        }
    }

    @Override
    public void setSubtitleFontSize(float subtitleFontSize) {
        this.subtitleFontSize = subtitleFontSize;

        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setSubtitleFontSize(subtitleFontSize);
            }
        }
    }

    @Override
    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;

        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setTitleColor(titleColor);
            }
        }
    }

    @Override
    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;

        if (bannerView != null) {
            if (bannerView instanceof AdNativeBanner) {
                ((AdNativeBanner) bannerView).setTitleFontSize(titleFontSize);
            }
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Stored into autoShow; each call with true reports a show, even when already visible.
        this.autoShow = isVisible;
        if (isReport && isVisible)
            AdReport.reportShow(activity, 2, 3, codeId);

        if (this.bannerContainer != null) {
            this.bannerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // 0/-1: reschedule the refresh task; 1: app is in foreground, load a new ad
    private Handler refreshHandler = new Handler() {
        // Messages come from refreshTask's worker thread; this handler runs them on the looper of
        // the thread that built the object, where loadAd and view work then run.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Background state waits a full refresh interval before checking again.
                case 0:
                    try {
                        refreshHandler.removeCallbacks(refreshTask);
                        if (refresh > 0)
                            refreshHandler.postDelayed(refreshTask, refresh * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A failed foreground check is treated like background and rescheduled the same
                // way.
                case -1:
                    try {
                        refreshHandler.removeCallbacks(refreshTask);
                        if (refresh > 0)
                            refreshHandler.postDelayed(refreshTask, refresh * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // No load and no new task when the loader is missing or the activity is not
                    // running, so the refresh cycle stops.
                    if (adNative != null) {
                        if (ActivityUtil.isRunning(activity)) {
                            loadAd();
                            // A refresh is no new request of the caller's: its no-fill errors
                            // retry in 30 s.
                            loadInProgress = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A finishing or null activity counts as destroyed; isDestroyed needs API 17, so older
            // systems use only isFinishing.
            boolean isDestroyed = activity == null || activity.isFinishing();
            if (!isDestroyed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = activity.isDestroyed();
            }
            // With a destroyed activity or no loader nothing is posted, which ends the refresh
            // cycle.
            if (adNative != null) {
                if (!isDestroyed) {
                    // The process list is read off the handler thread, and the result returns only
                    // as a message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                                    // Only this package's process matters; if it is missing from
                                    // the list, no message is sent and refresh stops.
                                    if (appProcess.processName.equals(activity.getPackageName())) {
                                        // Foreground or foreground-service importance reloads; any
                                        // other importance only reschedules.
                                        if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                                            refreshHandler.sendEmptyMessage(0);
                                            AdLog.debug("ad", "loop banner BACKGROUND");
                                        } else {
                                            refreshHandler.sendEmptyMessage(1);
                                            AdLog.debug("ad", "loop banner FOREGROUND");
                                        }
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception, for example a null process list, falls back to
                                // rescheduling.
                                refreshHandler.sendEmptyMessage(-1);
                                AdLog.debug("ad", "loop banner err:" + e);
                            }
                        }
                    }).start();
                }
            }
        }
    };
}
