/*
 * Loads native ads through the ByteDance open ad SDK and renders each one into a custom view
 * inside a container. A constructor stores the settings, checks the saved APPID1 preference and
 * creates the SDK's TTAdNative. init then copies the slot's position code, and scheduleLoad posts
 * loadAd on the container 100 ms later. The SDK answers through AdLoadListener: on success,
 * onAdsLoaded rebuilds the container's views and registers click handling. Close clicks shrink the
 * shared ads list and call destroy once it is empty, while DownloadListener keeps a downloading
 * flag that the click handler reads.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.ScreenUtil;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here but not declared here (activity, container, listener, slot, width, height,
 * autoShow, canClosed, isWindow, isReport, target) come from the superclass. The constructors fill
 * them in.
 */
public class NativeAdTT extends ANativeCustom {
    private TTAdNative adNative;
    /**
     * Stays empty until init copies the slot's position code. buildAdSlot and every report call
     * read it, so it must be set before the delayed load runs.
     */
    private String codeId = "";
    /**
     * Mirrors the latest loaded batch. onAdsLoaded refills it in place, and close clicks remove
     * entries; once it is empty, the whole ad view set is destroyed.
     */
    private List<TTNativeAd> ads = new ArrayList<TTNativeAd>();
    /**
     * The constructors force this to at least 1, but loadAd overwrites it with whatever count it
     * receives.
     */
    private int adCount = 1;
    /**
     * One flag shared by every ad of this instance. DownloadListener sets it, and the click
     * handler reads it to decide whether to show the "downloading" toast.
     */
    private boolean downloading = false;

    /**
     * Window mode: builds its own white FrameLayout, centered with dp margins, and adds it over
     * the activity's content. isWindow is set so that destroy later detaches it. destroy() runs
     * before any field here is assigned, so it only touches state left by the superclass; any
     * exception it throws is printed and ignored.
     */
    @Deprecated
    public NativeAdTT(Activity act, int width, int height, int leftMargin, int topMargin, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.slot = slot;
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.activity = act;
        this.autoShow = isShowNow;
        // Zero or negative counts become 1, e.g. itemCount -3 requests one ad.
        this.adCount = itemCount <= 0 ? 1 : itemCount;
        this.canClosed = useCloseButton;
        this.listener = listener;
        this.target = tag;
        this.isReport = ADShow.isRt(act);

        if (activity != null) {
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.topMargin = DensityUtil.dp2px(act, topMargin);
            fl.leftMargin = DensityUtil.dp2px(act, leftMargin);
            fl.gravity = Gravity.CENTER;//居中显示
            this.container = new FrameLayout(act);
            this.container.setBackgroundColor(Color.parseColor("#ffffff"));
            activity.addContentView(this.container, fl);
            this.isWindow = true;
        }

        // The AppId error is raised only when the activity exists, the stored APPID1 is empty and
        // a listener is set. Without a listener, loading goes ahead even with an empty AppId.
        if (act != null && ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(act).getString("APPID1", "")) && this.listener != null) {
            this.listener.onError(new ADError(-1, "网盟AppId空"));
        } else {
            this.isReport = ADShow.isRt(act);
            adNative = TTAdSdk.getAdManager().createAdNative(act);
            init(container);
        }
    }

    /**
     * Embedded mode: the caller supplies the container and no margins are applied. isWindow is not
     * set here, so destroy empties this container but does not detach it.
     */
    public NativeAdTT(Activity act, int width, int height, ViewGroup container, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        try {
            this.destroy();
        } catch (Exception e) {
            AdLog.error("ad", "initNativeCustomTT.destory", e);
        }
        this.slot = slot;
        this.width = width;
        this.height = height;
        this.activity = act;
        this.autoShow = isShowNow;
        this.container = container;
        this.adCount = itemCount <= 0 ? 1 : itemCount;
        this.canClosed = useCloseButton;
        this.listener = listener;
        this.target = tag;
        this.isReport = ADShow.isRt(act);

        if (act != null && ActivityUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(act).getString("APPID1", "")) && this.listener != null) {
            this.listener.onError(new ADError(-1, "网盟AppId空"));
        } else {
            this.isReport = ADShow.isRt(act);
            adNative = TTAdSdk.getAdManager().createAdNative(act);
            init(container);
        }
    }

    /**
     * Computes the accepted image size in pixels. A width of MATCH_PARENT takes the screen width;
     * WRAP_CONTENT or 0 takes the screen width minus 100 (1080 becomes 980); any other value is
     * treated as dp and converted. A height of WRAP_CONTENT or 0 keeps 600. With no activity, both
     * sides stay 600.
     */
    private AdSlot buildAdSlot() {
        //这是广告的宽高，并非广告容器的宽高
        int aw = 600;
        int ah = 600;
        if (activity != null) {
            if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
                aw = ScreenUtil.getScreenWidth(activity);
            } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT || width == 0) {
                aw = ScreenUtil.getScreenWidth(activity) - 100;
            } else {
                aw = DensityUtil.dp2px(activity, width);
            }
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                ah = ScreenUtil.getScreenHeight(activity);
            } else if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != 0) {
                ah = DensityUtil.dp2px(activity, height);
            }
        }
        // 创建广告请求参数AdSlot
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        // Asks the SDK for adCount ads in one request, with deep links allowed.
        adSlotBuilder.setSupportDeepLink(true).setImageAcceptedSize(aw, ah).setAdCount(this.adCount);
        adSlotBuilder.setNativeAdType(2);
        // codeId is filled by init before scheduleLoad, so by the time this delayed request runs
        // it holds the slot's position code.
        adSlotBuilder.setCodeId(this.codeId);
        return adSlotBuilder.build();
    }

    private void init(ViewGroup container) {
        //代码位id
        this.codeId = this.slot.getPositionCode();
        //请求广告
        this.scheduleLoad(container);

    }

    /**
     * Runs on the SDK's success callback. It is synchronized with clearAds so that a reload and a
     * clear cannot interleave on the ads list. It replaces the container's views with one view per
     * ad, then calls onSuccess.
     */
    private synchronized void onAdsLoaded(List<TTNativeAd> ads) {
        this.clearAds();
        try {
            // If this fails, the listener has already received onError. The thrown exception is
            // caught by the outer catch and only logged.
            this.checkPreconditions();

            if (this.container != null && this.autoShow) {
                this.container.setVisibility(View.VISIBLE);
            }

            // Clears views from an earlier load, so a reload replaces the ads rather than stacking
            // on top of them.
            if (this.container != null && this.container.getChildCount() > 0) {
                //去除广告容器中的内容
                this.container.removeAllViews();
            }

            // Contents are copied into the existing list rather than the list being replaced.
            // CloseClickListener reads this field when it runs.
            if (this.ads == null) {
                this.ads = ads;
            } else {
                this.ads.clear();
                this.ads.addAll(ads);
            }

            if (isReport) {
                AdReport.reportLoaded(this.activity, 2, 5, this.codeId);
            }

            if (this.container != null) {
                //多个追加
                LinearLayout content = null;
                // With two or more ads, they are stacked in a vertical LinearLayout. In window
                // mode that layout is wrapped in a ScrollView so a tall stack can scroll. A single
                // ad goes straight into the container.
                if (this.ads.size() > 1) {
                    content = new LinearLayout(activity);
                    content.setOrientation(LinearLayout.VERTICAL);
                    content.setGravity(Gravity.CENTER_HORIZONTAL);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (this.isWindow) {
                        ScrollView scrollView = new ScrollView(activity);
                        this.container.addView(scrollView);
                        scrollView.addView(content, lp);
                    }else{
                        this.container.addView(content, lp);
                    }
                }

                // Walks the callback's list, whose order this.ads now matches. This keeps the
                // indexes passed to onClose in line with on-screen order.
                for (TTNativeAd ad : ads) {
                    ViewGroup adView = null;
                    List<TTImage> images = ad.getImageList();
                    // Mode 4 uses the three-image view and collects every valid image URL. Mode 2
                    // uses the one-image view with the first valid image. Every other mode falls
                    // back to AdNative2Image2Text, showing its image view with the first valid
                    // image and hiding its media view.
                    if (ad.getImageMode() == 4) {
                        List<String> adImages = new ArrayList<>();
                        for (TTImage image : images) {
                            if (image != null && image.isValid()) {
                                adImages.add(image.getImageUrl());
                            }
                        }
                        AdNative3Image _ad = new AdNative3Image(activity);
                        adView = _ad;
                        _ad.setText(ad.getDescription());
                        _ad.setTitle(ad.getTitle());
                        _ad.setImages(adImages);
                        _ad.setLogoImage(ad.getAdLogo());
                        // The view's own close button is hidden; addCloseButton supplies a
                        // replacement only when canClosed is set.
                        _ad.closeButton.setVisibility(View.GONE);
                    } else if (ad.getImageMode() == 2) {
                        AdNative1Image2Text _ad = new AdNative1Image2Text(activity);
                        for (TTImage image : images) {
                            if (image != null && image.isValid()) {
                                _ad.setBigImage(image.getImageUrl());
                                break;
                            }
                        }
                        _ad.setLogoImage(ad.getAdLogo());
                        _ad.setTitle(ad.getTitle());
                        _ad.setText(ad.getDescription());
                        _ad.closeButton.setVisibility(View.GONE);
                        adView = _ad;
                    } else {
                        AdNative2Image2Text _ad = new AdNative2Image2Text(activity);
                        adView = _ad;
                        _ad.setTitle(ad.getTitle());
                        _ad.setText(ad.getDescription());
                        for (TTImage image : images) {
                            if (image != null && image.isValid()) {
                                _ad.setBigImage(image.getImageUrl());
                                break;
                            }
                        }
                        _ad.setLogoImage(ad.getAdLogo());
                        _ad.mediaView.setVisibility(View.GONE);
                        _ad.imageView.setVisibility(View.VISIBLE);
                        _ad.closeButton.setVisibility(View.GONE);
                    }
                    if (adView != null) {
                        if (this.canClosed) {
                            //添加关闭按钮
                            TextView closeButton = this.addCloseButton(adView);
                            // Each listener keeps its own view and ad, so a click removes exactly
                            // that ad.
                            closeButton.setOnClickListener(new CloseClickListener(adView, ad));
                        }
                        //添加到容器中
                        ViewGroup.LayoutParams lp = this.createLayoutParams();
                        if (content == null) {
                            this.container.addView(adView, lp);
                        } else {
                            content.addView(adView, lp);
                        }
                        adView.setBackgroundResource(android.R.color.white);
                        //下载类型广告要设置下载监听
                        switch (ad.getInteractionType()) {
                            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                                ad.setActivityForDownloadApp(activity);
                                ad.setDownloadListener(new DownloadListener());
                                break;
                            default:
                                break;
                        }
                        //广告可点击区域
                        List<View> clickViews = new ArrayList<>();
                        clickViews.add(adView);
                        //广告可创意点击区域
                        List<View> creativeViews = new ArrayList<>();
                        creativeViews.add(adView);
                        ad.registerViewForInteraction(adView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {

                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                if (ad != null) {
                                    // A toast is shown only if a download is already in progress.
                                    // The click report is sent whether or not that happens.
                                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && downloading) {
                                        ActivityUtil.showToast(activity, "正在努力下载，请稍候");
                                    }
                                    if (isReport) {
                                        AdReport.reportClick(activity, 2, 5, codeId);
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
                        // This runs once per ad, so with reporting on, a batch of 3 ads sends 3
                        // show reports.
                        if (this.autoShow) {
                            this.setVisible(true);
                        }
                    } else {
                        AdLog.warn("ad", "不支持的原生广告类型：" + ad.getImageMode());
                    }
                }
                // Called after every ad in the batch has been added, even when the batch is empty.
                if (listener != null && adNative != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null && adNative != null) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try {
                    destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AdLog.error("ad", "addAd", e);

        }
    }

    /**
     * Defaults to MATCH_PARENT by WRAP_CONTENT. A positive width or height is taken as dp and
     * converted, e.g. width 300 becomes dp2px(300). A value of 0, or a negative value other than
     * the two layout constants, keeps the default.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            lp.width = DensityUtil.dp2px(activity, width);
        }

        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (height > 0) {
            lp.height = DensityUtil.dp2px(activity, height);
        }
        return lp;
    }

    /**
     * Checks for an activity and container first, since the post needs the container. That failure
     * is not caught here, so it propagates out through init and the constructor. The load then
     * runs on the container's message queue after 100 ms.
     */
    private void scheduleLoad(ViewGroup container) {
        this.checkPreconditions();
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(adCount);
            }
        }, 100L);
    }

    /**
     * Builds a 30 dp round button with a translucent black background and pins it to the ad view's
     * top-right corner with 2 dp margins. The caller attaches the click listener.
     */
    private TextView addCloseButton(ViewGroup adView) {
        TextView btn = new TextView(activity);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        btn.setText("╳");
        btn.setGravity(Gravity.CENTER);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.parseColor("#4D000000"));
        gradientDrawable.setCornerRadius(DensityUtil.dp2px(this.activity, 15.0f));
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(gradientDrawable);
        } else {
            btn.setBackgroundDrawable(gradientDrawable);
        }
        int size = DensityUtil.dp2px(activity, 30f);
        //右上角
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = DensityUtil.dp2px(activity, 2f);
        lp.rightMargin = DensityUtil.dp2px(activity, 2f);
        adView.addView(btn, lp);
        return btn;
    }

    /**
     * Empties the shared ads list. Errors are logged rather than thrown, so destroy's finally
     * block cannot fail because of it.
     */
    private synchronized void clearAds() {
        try {
            if (this.ads != null) {
                for (TTNativeAd nad : this.ads) {
                }
                this.ads.clear();
            }
        } catch (Exception e) {
            AdLog.error("ad", "destroy", e);
        }
    }

    /**
     * Reports the missing activity or container to the listener, then throws a checked Exception
     * through sneakyThrow so it can leave this method without a throws clause. loadAd and
     * onAdsLoaded catch it; scheduleLoad does not.
     */
    private void checkPreconditions() {
        try {
            if (this.activity == null) {
                if (this.listener != null) {
                    this.listener.onError(new ADError(-1, "Activity不能为null"));
                }
                Exception e = new Exception("Activity不能为null");
                AdLog.error("ad", "adnativecustomTT.precondition", e);
                throw e;
            }
            if (this.container == null) {
                if (this.listener != null) {
                    this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
                }
                Exception e = new Exception("广告容器不能为null");
                AdLog.error("ad", "adnativecustomTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception is rethrown unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Empties the container and, in window mode, removes it from its parent. The finally block
     * clears the ads list on every path, including the early return after an error.
     */
    @Override
    public void destroy() {
        try {
            if (this.container != null) {
                //去除广告容器中的内容
                this.container.removeAllViews();
                //如果windows模式，把广告容器移除
                if (this.isWindow) {
                    ViewParent parent = this.container.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(this.container);
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error("ad", "destory", e);
            return;
        } finally {
            clearAds();
        }
    }

    /**
     * When autoShow is off, the container is hidden here and stays hidden after the ads load,
     * until the caller calls setVisible(true). The count is stored before the request, and
     * buildAdSlot reads it from there.
     */
    @Override
    public void loadAd(int count) {
        if (!this.autoShow) {
            //隐藏容器，等待广告展示时要显示出来
            this.setVisible(false);
        }
        this.adCount = count;
        try {
            this.checkPreconditions();

            if (adNative != null) {
                if (isReport) {
                    AdReport.reportRequest(this.activity, 2, 5, this.codeId);
                }
                // 请求广告，请求结果在AdLoadListener中回调
                adNative.loadNativeAd(buildAdSlot(), new AdLoadListener());
            }
        } catch (Exception e) {
            AdLog.error("ad", "NativeCustomTT.loadAd", e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.container != null) {
            this.container.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && this.isReport) {
                AdReport.reportShow(this.activity, 2, 5, this.codeId);
            }
        }
    }

    /**
     * Bridges the SDK callbacks. Errors are logged, reported and passed on with the SDK's own code
     * and message; successes go to onAdsLoaded.
     */
    class AdLoadListener implements TTAdNative.NativeAdListener {

        @Override
        public void onError(int code, String message) {
            AdLog.error("ad", "adnativecustomTT.onADError", new Exception(code + message));
            if (isReport) {
                AdReport.reportError(activity, 2, 5, codeId, message);
            }
            if (listener != null) {
                listener.onError(new ADError(code, message));
            }
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> ads) {
            onAdsLoaded(ads);
        }
    }

    class CloseClickListener implements View.OnClickListener {
        private ViewGroup adView;
        private TTNativeAd ad;
        private boolean closeFlag;

        private CloseClickListener(ViewGroup adView, TTNativeAd ad) {
            this.adView = adView;
            this.ad = ad;
        }

        /**
         * The listener receives the ad's index before the removal, e.g. closing the second of
         * three ads reports 1. After that, the ad is removed. An empty list destroys everything;
         * otherwise only this view is taken out of its parent, which is either the container or
         * the stacking layout. Any exception forces destroy.
         */
        @Override
        public void onClick(View v) {
            try {
                if (this.adView != null && ads != null && ad != null) {
                    //通知事件监听器
                    if (listener != null) {
                        listener.onClose(ads.indexOf(ad), adView);
                    }
                    // remove returns false if the ad is no longer in the list, and then nothing
                    // more happens for this click.
                    if (ads.remove(ad)) {
                        //广告全部被销毁，则自动销毁控制器
                        if (ads.size() == 0) {
                            destroy();
                        } else {
                            ViewGroup p = (ViewGroup) adView.getParent();
                            //只要容器里至少有一个广告就不进行容器销毁操作
                            if (p.getChildCount() > 0) {
                                //移除此广告
                                p.removeView(adView);
                            } else {
                                destroy();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustomTT.closedClick", e);
                //遇到错误则强行关闭
                try {
                    destroy();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
        }
    }

    /**
     * Keeps the downloading flag in step with the SDK's progress. The "downloading" toast appears
     * only when the flag first turns on, so repeated progress callbacks stay silent. Pause,
     * failure and completion each show their own toast and clear the flag.
     */
    class DownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }
}
