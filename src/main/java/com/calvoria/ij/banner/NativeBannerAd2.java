/*
 * Shows a self-rendered native banner ad from the TT ad SDK inside a host Activity and reloads it
 * on a timer. One of three constructors picks the container (a view found by id, a given
 * ViewGroup, or a new FrameLayout laid over the content at top or bottom) and then calls
 * setupContainer, which creates the SDK client and starts the first load. loadAd sends the
 * request, and NativeAdListener either builds an AdNativeBanner into the container or handles the
 * error. After a successful load, refreshRunnable checks on a worker thread whether the app is
 * still in the foreground and asks the handler to reload or only reschedule. releaseBanner, called
 * by removeBanner and the close button, cancels the timer and empties the container.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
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
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.ResourceHelper;
import com.calvoria.ij.util.ScreenUtil;
import com.calvoria.ij.v.view.AdNativeBanner;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd2 extends ABanner {
    /**
     * SDK client created in setupContainer; while it is null, loadAd reports an error and the
     * handler never reloads.
     */
    private TTAdNative adNative;
    /**
     * Ad position code taken from the AdConfig; it is sent with every request and every report
     * call.
     */
    private String codeId = "";
    /**
     * The ad currently shown; each successful load replaces it with the first ad of the new batch.
     */
    private TTNativeAd nativeAd = null;
    private int adCount = 1; // 请求广告数量
    private boolean initialLoad = true; // 是否第一次加载
    /**
     * Handler() binds to the looper of the thread that builds this object, so loads and
     * rescheduling run there even when the worker thread in refreshRunnable sends the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // -1 (the foreground check failed) and 0 (the app is in the background) both skip
                // the load and only re-arm the timer, so a hidden app keeps polling at the refresh
                // interval.
                case -1:
                case 0:
                    try {
                        // Removing first keeps at most one refresh pending when several messages
                        // arrive close together.
                        handler.removeCallbacks(refreshRunnable);
                        if (refresh > 0) {
                            handler.postDelayed(refreshRunnable, refresh * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 1 means the app is visible, so a new ad is requested.
                case 1:
                    if (NativeBannerAd2.this.adNative != null) {
                        // loadAd sets initialLoad to true, but its reply comes back later, so the
                        // flag cleared on the next line is what the callback reads.
                        if(ActivityUtil.isRunning(activity)){
                            loadAd();
                            // A refresh is no first load: its no-fill errors retry in 30 s.
                            initialLoad = false;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Runs once per refresh interval on the handler thread; if the Activity is finishing or
     * destroyed, nothing is sent, so the refresh chain stops for good.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            boolean destroy = false;
            if (activity == null || activity.isFinishing()) {
                destroy = true;
            }
            // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !destroy) {
                if (activity.isDestroyed()) {
                    destroy = true;
                }
            }
            if (!destroy) {
                if (adNative != null) {//广告可用
                    // 启一个非ui线程判断用户是否切换到后台
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The process list comes from a system service call, so it is read
                                // off the UI thread and the result comes back only as a handler
                                // message.
                                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                                // Only the entry whose name matches the app package is judged; if
                                // none matches, no message is sent and no further refresh is
                                // scheduled.
                                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                                    if (appProcess.processName.equals(activity.getPackageName())) {
                                        performRefresh(appProcess.importance);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure, including a null process list, falls back to
                                // rescheduling without a load.
                                handler.sendEmptyMessage(-1);
                                AdLog.debug("ad", "loop banner err:" + e);
                            }
                        }
                    }).start();
                }
            }
        }

        // IMPORTANCE_FOREGROUND and IMPORTANCE_VISIBLE lead to a reload; any other importance only
        // reschedules.
        private void performRefresh(int importance) {
            if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                handler.sendEmptyMessage(1);
                AdLog.debug("ad", "loop banner FOREGROUND");
            } else {
                handler.sendEmptyMessage(0);
                AdLog.debug("ad", "loop banner BACKGROUND");
            }
        }
    };
    /**
     * True while a download started from the ad is running; it makes the "downloading" toast show
     * once per run and adds a wait hint on clicks.
     */
    private boolean downloading = false;

    /**
     * 私有空构造函数
     */
    private NativeBannerAd2() {
    }

    /**
     * 构造函数
     *
     * @param activity       Activity
     * @param adContainerId  承载广告的容器Id
     * @param autoShow       自动显示
     * @param target         跳转窗口种类
     * @param adListener     ADListener
     * @param adConfig       可自定义内容
     */
    public NativeBannerAd2(Activity activity, int adContainerId, boolean autoShow, String target, ADListener adListener, AdConfig adConfig) throws Exception {
        // Runs before any field is assigned, so it only acts on state that is already set at this
        // point.
        try {
            releaseBanner();
        } catch (Exception e) {
            AdLog.error("ad", "initBannerTT.destory", e);
        }
        this.slot = adConfig;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = adListener;
        this.target = target;

        // Height starts at 50 dp; only a positive layout height replaces it, so MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) keep 50 dp.
        defaultHeight = DensityUtil.dp2px(activity, 50.0F);

        if (this.activity != null) {
            try {
                this.bannerContainer = (ViewGroup) this.activity.findViewById(adContainerId);
                if (bannerContainer != null) {
                    // A view with no layout params, or one that is not a ViewGroup, throws here
                    // and becomes the "container not found" exception.
                    int vh = this.bannerContainer.getLayoutParams().height;
                    if (vh > 0) {
                        defaultHeight = vh;
                    }
                    int vw = this.bannerContainer.getLayoutParams().width;
                    if (vw > 0) {
                        defaultWidth = vw;
                    }
                }
            } catch (Exception e) {
                this.bannerContainer = null;
                AdLog.error("ad", "initBannerTT", e);
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        // setupContainer checks that the Activity runs and a container exists, and throws
        // otherwise, even though this constructor does not declare it.
        setupContainer(bannerContainer);
    }

    /**
     * 构造函数
     *
     * @param activity       Activity
     * @param adContainer    承载广告的容器
     * @param autoShow       自动显示
     * @param target         跳转窗口种类
     * @param adListener     ADListener
     * @param adConfig       可自定义内容
     */
    public NativeBannerAd2(Activity activity, ViewGroup adContainer, boolean autoShow, String target, ADListener adListener, AdConfig adConfig) {
        try {
            releaseBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.slot = adConfig;
        this.activity = activity;
        this.autoShow = autoShow;
        this.bannerContainer = adContainer;
        this.listener = adListener;
        this.target = target;

        // Same sizing rule as the id-based constructor: positive layout sizes win, and anything
        // else keeps 50 dp height and the inherited width.
        defaultHeight = DensityUtil.dp2px(activity, 50.0F);

        // A container not yet attached to a parent has no layout params and keeps the defaults.
        if (this.bannerContainer != null && this.bannerContainer.getLayoutParams() != null) {
            int vh = this.bannerContainer.getLayoutParams().height;
            if (vh > 0) {
                defaultHeight = vh;
            }
            int vw = this.bannerContainer.getLayoutParams().width;
            if (vw > 0) {
                defaultWidth = vw;
            }
        }
        setupContainer(bannerContainer);
    }

    /**
     * 构造函数
     *
     * @param activity      Activity
     * @param pos           窗口位置
     * @param margin        顶部/底部边距
     * @param autoShow      自动显示
     * @param target        跳转窗口种类
     * @param adListener    ADListener
     * @param adConfig      可自定义内容
     */
    public NativeBannerAd2(Activity activity, BannerPosition pos, int margin, boolean autoShow, String target, ADListener adListener, AdConfig adConfig) {
        try {
            releaseBanner();
        } catch (Exception e) {
            AdLog.error("ad", "initBannerTT.destory", e);
        }
        this.slot = adConfig;
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = adListener;
        this.target = target;

        defaultHeight = DensityUtil.dp2px(activity, 50.0F);

        if (this.activity != null) {
            // Width spans the parent and height is the 50 dp default; margin is applied only on
            // the chosen edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight);
            if (pos == BannerPosition.TOP) {
                lp.topMargin = margin;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                lp.bottomMargin = margin;
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            bannerContainer = new FrameLayout(activity);
            // The new container sits on top of the Activity's content, and isWindow tells
            // releaseBanner to detach it again.
            this.activity.addContentView(bannerContainer, lp);
            isWindow = true;
        }
        setupContainer(bannerContainer);
    }

    /**
     * 递归获取viewGroup下所有的子view
     */
    private List<View> collectChildViews(View group) {
        // Depth-first, parent before children: a container holding A (with child A1) and B gives
        // [A, A1, B]; a non-ViewGroup gives an empty list.
        List<View> views = new ArrayList<>();
        if (group instanceof ViewGroup) {
            ViewGroup containerView = (ViewGroup) group;
            for (int i = 0; i < containerView.getChildCount(); i++) {
                View child = containerView.getChildAt(i);
                views.add(child);
                views.addAll(collectChildViews(child));
            }
        }
        return views;
    }

    /**
     * Checks preconditions again right before the request, so loading starts only while the
     * Activity runs and a container exists.
     */
    private void prepareAndLoad() {
        checkPreconditions();
        loadAd();
    }

    /**
     * 设置广告容器，并加载广告数据
     */
    private void setupContainer(ViewGroup adContainer) {
        // Throws before any SDK work when the Activity is not running or the container is null.
        checkPreconditions();
        // The "empty AppId" error branch is taken only when a listener is set; with no listener,
        // setup goes on and loads.
        if (ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID1", "")) && listener!=null) {
            listener.onError(new ADError(-1, "网盟AppId空"));
        }else{
            // ADShow.isRt decides once here whether the request, load, show, click and error
            // reports are sent for this banner.
            isReport = ADShow.isRt(activity);
            adNative = TTAdSdk.getAdManager().createAdNative(activity);
            codeId = slot.getPositionCode();
            prepareAndLoad();
        }
    }

    /**
     * 生成广告配置
     */
    private AdSlot buildAdSlot() {
        // 600×90 is used only when there is no Activity; otherwise height is defaultHeight and
        // width is defaultWidth, or the screen width when no positive width was recorded.
        int width = 600;
        int height = 90;
        if (this.activity != null) {
            height = defaultHeight;
            if (defaultWidth <= 0) {
                width = ScreenUtil.getScreenWidth(this.activity);
            } else {
                width = defaultWidth;
            }
            Log.e("=========", width + ":" + height);
        }
        // Asks the SDK for adCount (1) banner-type native ads with images near the container size.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true) // 支持deeplink
                .setImageAcceptedSize(width, height)
                .setAdCount(adCount); // 请求广告数量
        builder.setNativeAdType(AdSlot.TYPE_BANNER); // 设置广告类型为BANNER
        builder.setCodeId(codeId);
        return builder.build();
    }

    /**
     * 加载广告数据
     */
    @Override
    public void loadAd() {
        // Cancels a pending refresh so the timer cannot start a second request while this one is
        // in flight.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        // Called by the handler and by prepareAndLoad; when the Activity is gone, only the
        // listener hears about it and no request is made.
        if (!ActivityUtil.isRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // Marks this as a first load so that no-fill errors go to the listener; the handler clears
        // it again for timer reloads.
        initialLoad = true;
        if (adNative != null) {//广告可用
            if (isReport){
                AdReport.reportRequest(activity, 2, 10, codeId);
            }
            // The result comes back asynchronously in NativeAdListener, which shows the ad or
            // handles the error.
            adNative.loadNativeAd(buildAdSlot(), new NativeAdListener());
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "未创建对象"));
            }
        }
    }

    /**
     * 移除容器内的广告
     */
    private void releaseBanner() {
        // Cancelling the timer here means closing or removing the banner also stops all later
        // refreshes.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            // The container is detached and bannerView cleared only after an ad was shown; before
            // that, only the children are removed.
            if (this.bannerView != null) {
                // Only the overlay container created by the position constructor is taken off its
                // parent; containers supplied by the caller stay in the layout.
                if (isWindow) {
                    ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                    if (parent != null)
                        parent.removeView(bannerContainer);
                }
                this.bannerView = null;
            }
        }
    }

    /**
     * Wraps releaseBanner so a failure while removing is logged and not passed to the caller.
     */
    @Override
    public void removeBanner() {
        try {
            releaseBanner();
        } catch (Exception e) {
            AdLog.error("ad", "remove banner", e);
        }
    }

    @Override
    public void setBackgroupColor(String bgcolor) {
        this.defaultBgColor = bgcolor;
        // Null or empty becomes fully transparent; the stored value is also used for every later
        // load.
        if (ActivityUtil.isEmpty(this.defaultBgColor)) this.defaultBgColor = "#00000000";
        if (this.bannerView != null) {
            // An unparseable color is ignored here, and each later load ignores it the same way,
            // so the view keeps its previous background.
            try {
                this.bannerView.setBackgroundColor(Color.parseColor(this.defaultBgColor));
            } catch (Exception e) {
            }
        }
    }

    /**
     * 检查必要的初始化条件
     */
    private void checkPreconditions() {
        // Each failure is reported to the listener first and then thrown, so callers see both the
        // callback and the exception.
        try {
            if (!ActivityUtil.isRunning(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                AdLog.error("ad", "adbannerTT.precondition", e);
                throw e;
            }
            if (bannerContainer == null) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "广告位置容器不能为null"));
                }
                Exception e = new Exception("广告位置容器不能为null");
                AdLog.error("ad", "adbannerTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            // Lets the checked Exception escape from a method that declares none; the constructors
            // pass it on to their callers unchanged.
            throw sneakyThrow(t);
        }
    }

    // 抛出受检异常而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * 下载监听器
     */
    class AppDownloadListener implements TTAppDownloadListener {
        /**
         * Idle, paused, failed and finished all clear the flag, so the next active callback shows
         * the "downloading" toast again.
         */
        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The SDK calls this repeatedly while bytes arrive; the flag keeps the toast to one
            // per download run.
            if (!downloading) {
                downloading = true;
                ActivityUtil.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载暂停");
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

        /**
         * Nothing is done on install.
         */
        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }

    /**
     * Receives the reply for each loadAd request, on the first load and on every timer reload.
     */
    class NativeAdListener implements TTAdNative.NativeAdListener {
        @Override
        public void onError(int errorCode, String message) {
            // Stops any pending refresh; on a retry the error path below arms a new one.
            handler.removeCallbacks(refreshRunnable);

            if (isReport){
                AdReport.reportError(activity, 2, 10, codeId, message);
            }

            // For codes 20001 and 40020, and any code at or below zero: a timer reload with
            // refresh on retries in 30 s without telling the listener; a first load, or refresh 0,
            // falls through and reports. Example: refresh 60 and code 20001 on a timer reload
            // retries at 30 s; the same code on the first load calls listener.onError.
            if (errorCode == 20001 || errorCode == 40020 || errorCode <= 0) {
                if (!initialLoad && refresh != 0) {
                    try {
                        handler.postDelayed(refreshRunnable, 30 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // After the first reported error, later matching errors on this request cycle
                    // take the retry path once refresh is on.
                    initialLoad = false;
                }
            }
            // Other codes are always passed to the listener, and no new timer is set, so
            // refreshing stops until loadAd is called again.
            AdLog.error("ad", "banner没有原生自渲染", new Exception(errorCode + message));
            if (listener != null) {
                listener.onError(new ADError(errorCode, message));
            }
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> ads) {
            // An empty reply with refresh on retries in 30 s without a callback; with refresh off
            // it ends in an "onNoAD" error. initialLoad is not changed in this case.
            if (ads == null || ads.size() == 0) {
                try {
                    handler.removeCallbacks(refreshRunnable);
                    if (refresh > 0) {
                        handler.postDelayed(refreshRunnable, 30 * 1000);
                    } else {
                        AdLog.warn("ad", "banner没有原生自渲染");
                        if (listener != null) {
                            listener.onError(new ADError(-1, "onNoAD"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else {
                // From here on, errors of the retryable kind on later requests take the 30 s retry
                // path.
                initialLoad = false;
            }

            if (isReport){
                AdReport.reportLoaded(activity, 2, 10, codeId);
            }

            // Only one ad is requested, so only the first is used.
            nativeAd = ads.get(0);
            // The old banner view is removed before the new one is built, so the container never
            // holds two ads.
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }

            // The icon is preferred; the first entry of the image list is used only when the icon
            // is missing or invalid, and with neither the banner shows no image.
            TTImage icon = nativeAd.getIcon();
            List<String> images = new ArrayList<>();
            if (icon != null && icon.isValid()) {
                images.add(icon.getImageUrl());
            } else if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
                TTImage image = nativeAd.getImageList().get(0);
                if (image != null) {
                    images.add(image.getImageUrl());
                }
            }

            // Styling comes from the fields last set through the setters, so changes made before a
            // load also apply to the views of later refreshes.
            AdNativeBanner bannerItem = new AdNativeBanner(activity);
            bannerItem.setHeight(defaultHeight);
            bannerItem.setTitle(nativeAd.getTitle());
            bannerItem.setText(nativeAd.getDescription());

            // 设置广告的各附属元素
            bannerItem.setTitleFontSize(titleFontSize);
            bannerItem.setSubtitleFontSize(subtitleFontSize);
            bannerItem.setTitleColor(titleColor);
            bannerItem.setSubtitleColor(subtitleColor);

            if (images.size() > 0) {
                bannerItem.setImages(images);
            }
            bannerItem.setLogoImage(nativeAd.getAdLogo());

            // 显示广告关闭按钮
            bannerItem.closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
            // The close listener is attached either way, so a button shown later by setShowClose
            // closes the banner.
            bannerItem.closeView.setOnClickListener(new CloseClickListener(bannerItem));

            // Only download-type ads get the Activity and AppDownloadListener, which drive the
            // download toasts and the downloading flag.
            int interactionType = nativeAd.getInteractionType();
            switch (interactionType) {
                case TTAdConstant.INTERACTION_TYPE_DOWNLOAD: // 下载类广告
                    nativeAd.setActivityForDownloadApp(activity);
                    nativeAd.setDownloadListener(new AppDownloadListener());
                    break;
            }

            // bannerView is set before styling so that the setters, setVisible and releaseBanner
            // act on this ad from now on.
            bannerView = bannerItem;
            // 设置背景颜色
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception e) {
            }
            // 设置背景图片
            try {
                // defaultBgImage is looked up as a drawable by name; a failed lookup is logged and
                // the banner keeps no background image.
                int bgImage = ResourceHelper.getInstance(activity).getDrawableId(defaultBgImage);
                bannerItem.bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bannerItem.setBigImage(bgImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Added at full width and defaultHeight, the same height given to the SDK request and
            // to the item.
            bannerContainer.addView(bannerItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));

            // The whole banner is both the click area and the creative area passed to the SDK.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(bannerView);

            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(bannerView);

            // Click handling is left to the SDK; this listener only adds the wait toast and the
            // click report.
            nativeAd.registerViewForInteraction((ViewGroup) bannerView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                   if (ad != null) {
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            // A second click during a running download shows a wait hint instead
                            // of the "downloading" toast.
                            if (downloading) {
                                ActivityUtil.showToast(activity, "正在努力下载，请稍候");
                            }
                        }
                        if (isReport){
                            AdReport.reportClick(activity, 2, 10, codeId);
                        }
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {

                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });

            // 定时刷新
            handler.removeCallbacks(refreshRunnable);
            // The refresh cycle starts only after a successful show; refresh 0 leaves the ad in
            // place with no timer.
            if (refresh > 0) {
                handler.postDelayed(refreshRunnable, refresh * 1000);
            }
            // onSuccess is called on every load, first or refresh, and before the container is
            // made visible.
            if (listener != null && activity != null) {
                listener.onSuccess();
            }

            // autoShow also holds the last setVisible value, so a hidden banner stays hidden after
            // a refresh.
            if (autoShow) {
                setVisible(true);
            }
        }
    }

    /**
     * Each text setter stores the value for later loads and applies it to the current ad if one is
     * shown.
     */
    @Override
    public void setTitleFontSize(float fontSize) {
        titleFontSize = fontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleFontSize(fontSize);
        }
    }

    @Override
    public void setSubtitleFontSize(float fontSize) {
        subtitleFontSize = fontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleFontSize(fontSize);
        }
    }

    @Override
    public void setTitleColor(String color) {
        titleColor = color;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleColor(titleColor);
        }
    }

    @Override
    public void setSubtitleColor(String color) {
        subtitleColor = color;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleColor(color);
        }
    }

    /**
     * Shown or hidden through the container, so the space is freed when hidden; a show report is
     * sent on every call with true.
     */
    @Override
    public void setVisible(boolean visible) {
        this.autoShow = visible;
        if (isReport && autoShow){
            AdReport.reportShow(activity, 2, 10, codeId);
        }
        if (bannerContainer != null) {
            bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clamps to 30–120 seconds, with 0 meaning off: 10 and -5 become 30, 200 becomes 120, 0 stays
     * 0.
     */
    @Override
    public void setRefresh(int refresh) {
        // Compares the raw value with the stored clamped one, so calling with 10 twice restarts
        // the timer each time, since 10 differs from the stored 30.
        if (refresh != this.refresh) {
            this.refresh = refresh;
            if (this.refresh < 30 && this.refresh != 0) {
                this.refresh = 30;
            }
            if (this.refresh > 120) {
                this.refresh = 120;
            }
            // With no ad shown, the new interval only takes effect after the next successful load.
            if (bannerView != null) {
                handler.removeCallbacks(this.refreshRunnable);
                if (this.refresh > 0) {
                    handler.postDelayed(this.refreshRunnable, this.refresh * 1000);
                }
            }
        }
    }

    /**
     * Stored for later loads; the current banner's button is shown or hidden at once, and its
     * click listener is already attached.
     */
    @Override
    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        if (bannerView != null) {
            try {
                if (bannerView instanceof AdNativeBanner) {
                    ((AdNativeBanner) bannerView).closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.error("ad", "banner setShowClose:", e);
            }
        }
    }

    /**
     * Built with the banner item, but onClick uses only the outer listener and the outer
     * releaseBanner.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup bannerContainer;

        private CloseClickListener(ViewGroup bannerContainer) {
            this.bannerContainer = bannerContainer;
        }

        @Override
        public void onClick(View view) {
            try {
                // The listener hears about the close before the views are removed.
                if (listener != null) {
                    listener.onClose();
                }
                releaseBanner();
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustombannerTT.closedClick", e);
                // If onClose throws, the first release was skipped, so it runs here and the banner
                // still closes.
                try {
                    releaseBanner();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
