/*
 * Wraps the SDK banner ad in a host container and keeps it in sync with caller settings. Each
 * constructor picks or creates the container and reads its size, then initAd checks preconditions,
 * creates the loader and schedules loadAd. loadAd sends a request built by buildAdSlot, and
 * BannerAdLoadListener takes the result: it wraps the SDK view in an AdNativeBanner with a close
 * button, places it in the container, then shows it and notifies the listener. The setters store
 * style values and also apply them to the view on screen, if there is one. Reporting calls all
 * depend on isReport, and the download flag is shared between the click handler and
 * AppDownloadListener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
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
import com.calvoria.ij.util.ResourceHelper;
import com.calvoria.ij.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerTTAd extends ABanner{
    /**
     * Ad position code, set in initAd from slot.getPositionCode() and used in every request and
     * report.
     */
    private String codeId = "";
    private TTAdNative adLoader;
    /**
     * Number of ads asked for in each request, passed to AdSlot.Builder.setAdCount.
     */
    private int adCount = 1;//数量
    /**
     * Set again by every loadAd and cleared by the first good load or by the first reported 20001
     * error, so that code reaches the listener only once while rotation is on.
     */
    private boolean awaitingFirstLoad = true;
    /**
     * True while the SDK reports an active download; the click handler reads it to show a "still
     * downloading" toast.
     */
    private boolean isDownloading = false;

    /**
     * The SDK ad now on screen; its slide interval is set to 0 before it is replaced or released.
     */
    private TTBannerAd bannerAd;

    /**
     * Only the parameterized constructors can create instances from outside the class.
     */
    private BannerTTAd() {
    }

    /**
     * Uses an existing view found by id; a failed lookup or cast throws a checked Exception, and a
     * missing container is caught later by checkPrecondition.
     */
    public BannerTTAd(Activity mContext, int containerId, boolean isShow, String appId, ADListener listener, AdConfig slot)
            throws Exception {
        try {
            releaseBanner();//先销毁
        } catch (Exception e) {
            AdLog.error("ad", "initBannerTT.destory", e);
        }
        this.slot = slot;
        this.activity = mContext;
        this.autoShow = isShow;
        this.listener = listener;
        target = appId;
        // Fallback height is 50 dp in pixels, e.g. 150 px at density 3, kept unless the
        // container's layout params give a positive height.
        defaultHeight = DensityUtil.dp2px(activity, 50);
        if (this.activity != null) {
            try {
                bannerContainer = (ViewGroup) this.activity.findViewById(containerId);
                if (bannerContainer != null) {
                    int height = bannerContainer.getLayoutParams().height;
                    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so they keep the
                    // 50 dp default.
                    if (height > 0) {
                        defaultHeight = height;
                    }
                    int width = bannerContainer.getLayoutParams().width;
                    if (width > 0) {
                        defaultWidth = width;
                    }
                }
            } catch (Exception ex) {
                AdLog.error("ad", "initBannerTT", ex);
                bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        initAd(bannerContainer);
    }

    /**
     * Takes the container view directly, so no lookup can fail here.
     */
    public BannerTTAd(final Activity activity, final ViewGroup container, boolean isShow, String appId, ADListener listener, AdConfig slot) {
        try {
            releaseBanner();//先销毁
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = isShow;
        this.bannerContainer = container;
        this.listener = listener;
        target = appId;
        defaultHeight = DensityUtil.dp2px(this.activity, 50);
        // A container not yet attached to a parent has no layout params and keeps the defaults.
        if (this.bannerContainer != null && this.bannerContainer.getLayoutParams() != null) {
            int height = this.bannerContainer.getLayoutParams().height;
            if (height > 0) {
                defaultHeight = height;
            }
            int width = this.bannerContainer.getLayoutParams().width;
            if (width > 0) {
                defaultWidth = width;
            }
        }
        initAd(container);
    }

    /**
     * 全局banner
     *
     * @param activity       当前activity
     * @param position       位置
     * @param marginTopBottom top为上距离，bottom为下距离
     * @param isShow         是否显示
     * @param appId          广告ID
     */
    public BannerTTAd(Activity activity, BannerPosition position, int marginTopBottom, boolean isShow, String appId, ADListener listener, AdConfig slot) {
        try {
            releaseBanner();//先销毁
        } catch (Exception e) {
            AdLog.error("ad", "initBannerTT.destory", e);
        }
        this.slot = slot;
        this.activity = activity;
        this.autoShow = isShow;
        this.listener = listener;
        target = appId;
        defaultHeight = DensityUtil.dp2px(activity, 50);
        if (this.activity != null) {
            // The self-made container spans the width and has the default height. Any position
            // other than TOP is laid out at the bottom.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight);
            if (position == BannerPosition.TOP) {
                layoutParams.topMargin = marginTopBottom;//向下偏移距离
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.bottomMargin = marginTopBottom;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            bannerContainer = new FrameLayout(activity);
            // The container is added over the activity content, and isWindow marks it so
            // releaseBanner detaches it from its parent again.
            this.activity.addContentView(bannerContainer, layoutParams);
            isWindow = true;
        }
        initAd(bannerContainer);
    }


    /**
     * Collects all descendants in depth-first pre-order, without the root view itself, so the
     * dislike-icon search can reach nested ImageViews.
     */
    private List<View> collectChildViews(View view) {
        List<View> result = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                result.add(child);

                result.addAll(collectChildViews(child));
            }
        }
        return result;
    }

    //初始化banner广告
    private void scheduleLoad() {
        // Throws unchecked, after telling the listener, if the activity is not running or there is
        // no container.
        checkPrecondition();
        try {
            // Runs loadAd 100 ms later on the container's message queue, so the request starts
            // from the UI thread.
            bannerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 100);
        } catch (Exception e) {
            AdLog.error("ad", "init", e);
            if (bannerView != null) {
                releaseBanner();//释放当前
            }
            // sneakyThrow lets this checked Exception leave a method that declares none.
            throw sneakyThrow(new Exception("初始化失败"));
        }
    }

    private void initAd(ViewGroup container) {
        checkPrecondition();
        // The SDK app id is read from default shared preferences under APPID1. When it is empty
        // and a listener exists, the error is reported and no loader is created.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = sp.getString("APPID1", "");
        if (ActivityUtil.isEmpty(appId) && listener != null) {
            listener.onError(new ADError(-1, "网盟AppId空"));
            return;
        }
        // Cached once here, so every report call in this instance uses the value from construction
        // time.
        isReport = ADShow.isRt(activity);
        adLoader = TTAdSdk.getAdManager().createAdNative(activity);
        codeId = slot.getPositionCode();

        scheduleLoad();
    }

    private AdSlot buildAdSlot() {
        // The 600x90 size is used only when there is no activity; otherwise the container size is
        // used.
        int h = 90, w = 600; //期望的广告view宽高
        if (activity != null) {
            h = defaultHeight;
            // A width of 0 or less means the container gave no fixed width, so the full screen
            // width is used, e.g. 1080x150 on a 1080 px screen with the 50 dp default at density
            // 3.
            w = defaultWidth <= 0 ? ScreenUtil.getScreenWidth(activity) : defaultWidth;
            Log.e("=========", w+":"+h);
        }
        //创建广告请求参数AdSlot
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(w, h)
                .setAdCount(adCount);
        builder.setCodeId(codeId);//广告位id

        return builder.build();
    }

    /**
     * Stops the current ad's rotation and empties the container. A container this class created is
     * also removed from its parent, but only while a banner view is shown.
     */
    private void releaseBanner() {
        if (bannerAd != null) {
            bannerAd.setSlideIntervalTime(0);
            bannerAd = null;
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            if (bannerView != null) {
                if (isWindow) {
                    ViewGroup g = ((ViewGroup) bannerContainer.getParent());
                    if (g != null) {
                        g.removeView(bannerContainer);
                    }
                }
                bannerView = null;
            }
        }
    }

    /**
     * Runs before any loader work. Each failure is sent to the listener and then thrown unchecked,
     * so the constructor does not finish.
     */
    private void checkPrecondition() {
        if (!ActivityUtil.isRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            AdLog.error("ad", "adbannerTT.precondition", e);
            throw sneakyThrow(e);
        }
        if (bannerContainer == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }
            Exception e = new Exception("广告位置容器不能为null");
            AdLog.error("ad", "adbannerTT.precondition", e);
            throw sneakyThrow(e);
        }
    }


    @Override
    public void loadAd() {
        // Stops rotation on the previous ad before a new request, so two ads do not rotate at
        // once.
        if(bannerAd!=null){
            bannerAd.setSlideIntervalTime(0);
            bannerAd=null;
        }
        // Unlike checkPrecondition, a stopped activity here only notifies the listener and
        // returns, because this runs later from a posted task or a setter.
        if (!ActivityUtil.isRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // Re-arms one-time reporting of error 20001 for this request.
        awaitingFirstLoad = true;
        if (adLoader != null) {
            if(isReport){
                AdReport.reportRequest(activity,2,0,codeId);
            }
            adLoader.loadBannerAd(buildAdSlot(), new BannerAdLoadListener());
        }


    }

    @Override
    public void removeBanner() {
        try {
            releaseBanner();
        } catch (Exception e) {
            AdLog.error("ad", "remove banner", e);
        }
    }


    @Override
    public void setBackgroupColor(String color) {
        if (ActivityUtil.isEmpty(color)) {
            // An empty value becomes fully transparent.
            color = "#00000000";
        }
        // The value is stored even if it does not parse; an unparseable color leaves the view's
        // background unchanged, and later loads try it again.
        defaultBgColor = color;
        if (bannerView != null) {
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setRefresh(int second) {
        // Clamps the value: 0 stays 0, anything else below 30 (negatives included) becomes 30, and
        // anything above 120 becomes 120. For example 10 gives 30, 200 gives 120 and 45 stays 45.
        if (second != refresh) {
            refresh = second;
            //最低30，最高120，0不变
            if (refresh < 30) {
                if (refresh != 0) {
                    refresh = 30;
                }
            }
            if (refresh > 120) {
                refresh = 120;
            }
            // Only reloads if a banner is already shown; otherwise the new interval applies on the
            // next load. The old ad is cleared from the container, which stays in its place (a
            // self-created one stays in the window).
            if (bannerView != null) {
                try {
                    bannerContainer.removeAllViews();
                    bannerView = null;
                } catch (Exception e) {
                }
                loadAd();
            }
        }
    }

    @Override
    public void setShowClose(boolean isShow) {
        showClose = isShow;
        // Changes only the close button on screen. New banners read showClose in onBannerAdLoad.
        if (bannerView != null) {
            try {
                if (bannerView instanceof AdNativeBanner) {
                    ((AdNativeBanner) bannerView).closeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.error("ad", "banner setShowClose:", e);
            }
        }
    }

    @Override
    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
        // The value is stored in the field and, when an AdNativeBanner is on screen, also applied
        // to it.
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleColor(subtitleColor);
        }
    }

    @Override
    public void setSubtitleFontSize(float subtitleFontSize) {
        this.subtitleFontSize = subtitleFontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleFontSize(subtitleFontSize);
        }
    }

    @Override
    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleColor(titleColor);
        }
    }

    @Override
    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleFontSize(titleFontSize);
        }
    }

    @Override
    public void setVisible(boolean isShow) {
        // autoShow is also read after each load. Every call with true sends a show report when
        // reporting is on, including the call made after each load.
        autoShow = isShow;
        if(isReport&&isShow){
            AdReport.reportShow(activity,2,0,codeId);//展现
        }
        if (bannerContainer != null) {
            bannerContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    //不声明受检异常地抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so a checked exception is thrown
        // without being declared. The return type is never produced; it only allows "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * SDK callback for a banner request; it updates the same fields as the outer instance.
     */
    class BannerAdLoadListener implements TTAdNative.BannerAdListener {

        @Override
        public void onError(int code, String message) {
            AdLog.error("ad", "adbannerTT.onError", new Exception(code + "," + message));
            if(isReport){
                AdReport.reportError(activity,2,0,codeId, message);
            }
            // Codes other than 20001 always reach the listener. Code 20001 reaches it only while
            // awaitingFirstLoad is set or rotation is off (refresh 0), and it then clears the
            // flag, so repeated 20001 errors during rotation are reported once per loadAd.
            if (code != 20001) {
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else if ((listener != null && (awaitingFirstLoad || refresh == 0))) {
                awaitingFirstLoad = false;
                listener.onError(new ADError(code, message));
            }
        }

        @Override
        public void onBannerAdLoad(TTBannerAd ad) {
            if (ad == null) {
                return;
            }
            // The new ad replaces the old one only after the old one's rotation is stopped.
            if (bannerAd != null) {
                bannerAd.setSlideIntervalTime(0);
            }
            bannerAd = ad;
            View bannerView = ad.getBannerView();
            // An ad without a view counts as no ad. bannerAd still holds it, but nothing is placed
            // in the container.
            if (bannerView == null) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "onNoAD"));
                }
                return;
            }
            awaitingFirstLoad = false;
            if(isReport){
                AdReport.reportLoaded(activity,2,0, codeId);
            }
            //隐藏广告view中的dislike图标
            try {
                // Finds the SDK's dislike drawable by resource name and compares its ConstantState
                // with each ImageView's current drawable. Only the first match is hidden. Any
                // exception, such as an ImageView without a drawable, ends the search and leaves
                // the banner as it is.
                int imgId = ResourceHelper.getInstance(activity).getDrawableId("tt_dislike_icon");
                Drawable drawable = ContextCompat.getDrawable(activity, imgId);
                if (drawable != null) {
                    Drawable.ConstantState constantState = drawable.getConstantState();
                    if (constantState != null) {
                        List<View> allChildViews = collectChildViews(bannerView);
                        for (View childView : allChildViews) {
                            if (childView instanceof ImageView) {
                                if (constantState.equals((((ImageView) childView).getDrawable().getCurrent().getConstantState()))) {
                                    childView.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置轮播的时间间隔
            ad.setSlideIntervalTime(refresh * 1000);
            // The interval set just above is refresh in milliseconds, e.g. 30 gives 30000 and 0
            // gives the same 0 that releaseBanner uses to stop rotation. The previous content is
            // then cleared before the new wrapper is added.
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            AdNativeBanner adNativeBanner = new AdNativeBanner(activity);
            adNativeBanner.setHeight(defaultHeight);
            //把关闭按钮放到广告view之上
            TextView cancelBtn = adNativeBanner.closeView;
            // The close button is removed and added again after the ad view with its original
            // RelativeLayout params, so it draws on top of the ad.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
            adNativeBanner.removeView(cancelBtn);
            adNativeBanner.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adNativeBanner.addView(cancelBtn, layoutParams);
            cancelBtn.setVisibility(showClose ? View.VISIBLE : View.GONE);
            // The listener is set either way, so a button shown later by setShowClose closes the
            // banner; a hidden one cannot be tapped.
            cancelBtn.setOnClickListener(new CloseClickListener(adNativeBanner));
            BannerTTAd.this.bannerView = adNativeBanner;
            // A container with a fixed height (including 0) gets a child that fills it. A
            // MATCH_PARENT or WRAP_CONTENT container gets a child of defaultHeight, so the banner
            // is not stretched or collapsed.
            if (bannerContainer.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT
                    && bannerContainer.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                bannerContainer.addView(BannerTTAd.this.bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                bannerContainer.addView(BannerTTAd.this.bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
            }

            try {
                BannerTTAd.this.bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception e) {
            }

            //按autoShow设置是否显示
            setVisible(autoShow);
            if (listener != null) {
                listener.onSuccess();
            }
            //设置广告互动监听回调

            ad.setDownloadListener(new AppDownloadListener());
            ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    // A second tap on a download ad while a download is running shows a toast
                    // instead of staying silent. Every click is reported when reporting is on.
                    if (type == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && isDownloading) {
                        //下载中再次点击时提示
                        ActivityUtil.showToast(activity, "正在努力下载，请稍候");
                    }
                    if(isReport){
                        AdReport.reportClick(activity,2,0,codeId);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                }

            });

        }


    }

    /**
     * Keeps isDownloading in step with the SDK download state and shows a toast for each change.
     * The "downloading" toast appears only on the change from idle to active, not on every
     * progress callback.
     */
    class AppDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
            isDownloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!isDownloading) {
                ActivityUtil.showToast(activity, "下载中...");
            }
            isDownloading = true;
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载暂停");
            isDownloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载失败");
            isDownloading = false;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtil.showToast(activity, "下载完成");
            isDownloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }

    /**
     * 关闭按钮事件
     */
    class CloseClickListener implements View.OnClickListener {

        private ViewGroup container;

        private CloseClickListener(ViewGroup container) {
            this.container = container;
        }

        /**
         * Notifies the listener first and then releases the banner. If either step throws, the
         * release is tried once more so the view is still removed.
         */
        @Override
        public void onClick(View v) {
            try {
                if (listener != null) {
                    listener.onClose();
                }
                releaseBanner();
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustombannerTT.closedClick", e);
                try {
                    releaseBanner();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
