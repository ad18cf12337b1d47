/*
 * Loads and shows a banner ad inside a view container: one found by id, one passed in, or a
 * FrameLayout added to the activity at the top or bottom. Each constructor stores the slot config
 * and callbacks and works out the banner height. It then goes through setupBanner, startLoading
 * and checkPreconditions, which posts loadAd on the container 100 ms later. loadAd replaces any
 * earlier banner view with a fresh UnifiedBannerView, whose BannerListener reports loads, clicks
 * and failures and tells the ADListener about success, close and errors. The loadPending and
 * refresh fields together decide which load failures reach the listener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import lombok.SneakyThrows;

/**
 * 绑定banner，横幅
 */
public class BannerAd extends ABanner
{
    /**
     * Ad position code, taken from the slot config in setupBanner and passed to every banner
     * request and report.
     */
    private String codeId = "";

    private int adType = 1;
    /**
     * True while a load started by loadAd has neither succeeded nor reported an error; onNoAD uses
     * it so that, with auto refresh on, only the first failure of a load reaches the listener.
     */
    private boolean loadPending = true;

    private BannerAd(){}

    /**
     * 默认绑定的广告
     * @throws Exception
     */
    public BannerAd(Activity activity, int bannerView, boolean isVisible, String target, ADListener listener, AdConfig adConfig) throws Exception
    {
        try
        {
            destroyBanner();
        }
        catch (Exception x)
        {
            AdLog.error("ad", "initBanner.destory", x);
        }
        slot = adConfig;
        this.activity = activity;
        this.autoShow = isVisible;
        this.listener = listener;
        this.target = target;
        // Height starts at 50 dp converted to pixels and is replaced by the container's own height
        // only when that is a positive pixel value; MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
        // the 50 dp default.
        defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
        if (this.activity != null)
        {
            try
            {
                // Any failure here, such as a container without layout params, is logged and
                // rethrown as a plain Exception.
                bannerContainer = (ViewGroup) this.activity.findViewById(bannerView);
                if (this.bannerContainer != null)
                {
                    int height = bannerContainer.getLayoutParams().height;
                    if (height > 0)
                    {
                        defaultHeight = height;
                    }
                }
            }
            catch (Exception x)
            {
                AdLog.error("ad", "initBanner", x);
                this.bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        setupBanner(this.bannerContainer);
    }

    /**
     * 绑定到指定的容器
     */
    public BannerAd(Activity activity, ViewGroup bannerContainer, boolean isVisible, String target, ADListener listener, AdConfig adConfig)
    {
        try
        {
            destroyBanner();
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
        slot = adConfig;
        this.activity = activity;
        this.autoShow = isVisible;
        this.bannerContainer = bannerContainer;
        this.target = target;
        this.listener = listener;

        defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
        // A container not yet attached to a parent has no layout params and keeps the default.
        if (this.bannerContainer != null && bannerContainer.getLayoutParams() != null)
        {
            int height = bannerContainer.getLayoutParams().height;
            if (height > 0)
            {
                defaultHeight = height;
            }
        }
        setupBanner(this.bannerContainer);
    }

    /**
     * 创建并绑定banner到窗口
     */
    public BannerAd(Activity activity, BannerPosition constraint, int offsetY, boolean isVisible, String target, ADListener listener, AdConfig adConfig)
    {
        try
        {
            destroyBanner();
        }
        catch (Exception x)
        {
            AdLog.error("ad", "initBanner.destory", x);
        }
        slot = adConfig;
        this.activity = activity;
        this.autoShow = isVisible;
        this.listener = listener;
        this.target = target;
        defaultHeight = DensityUtil.dp2px(this.activity, 50.0F);
        if (this.activity != null)
        {
            // The new container spans the full width at the default height. Any position other
            // than TOP, including null, anchors it to the bottom, and offsetY becomes the margin
            // from that edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight);
            if (constraint == BannerPosition.TOP)
            {
                lp.topMargin = offsetY;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
            else
            {
                lp.bottomMargin = offsetY;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            }
            bannerContainer = new FrameLayout(activity);
            // addContentView lays the container over the activity's existing content instead of
            // replacing it.
            this.activity.addContentView(bannerContainer, lp);
            isWindow = true;
        }
        setupBanner(bannerContainer);
    }

    /**
     * SneakyThrows lets the checked Exception below leave this method, and through it the
     * constructors, without a throws clause.
     */
    @SneakyThrows
    private void startLoading()
    {
        checkPreconditions();
        try
        {
            // Hiding before the load keeps a banner created invisible off screen; onADReceive
            // shows it only if autoShow is still true.
            if (!autoShow)
            {
                this.setVisible(false);
            }
            // Loading is deferred 100 ms through the container's message queue, so loadAd runs on
            // the UI thread rather than inside the constructor.
            bannerContainer.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadAd();
                }
            }, 100);
        } catch (Exception e)
        {
            AdLog.error("ad", "init", e);
            if (bannerView != null)
            {
                destroyBanner();
            }
            throw new Exception("初始化失败");
        }
    }

    /**
     * The report flag and position code are read before loading because loadAd and every report
     * call use them.
     */
    private void setupBanner(ViewGroup adContainer)
    {
        isReport = ADShow.isRt(activity);
        codeId = slot.getPositionCode();
        startLoading();
    }

    /**
     * 销毁
     */
    private void destroyBanner()
    {
        // Turns off auto refresh before destroying the SDK view, then empties the container; each
        // step is skipped when its field is null.
        if (null != bannerView && bannerView instanceof UnifiedBannerView)
        {
            ((UnifiedBannerView) bannerView).setRefresh(0);
            ((UnifiedBannerView) bannerView).destroy();
        }
        if (null != bannerContainer)
        {
            bannerContainer.removeAllViews();
        }
    }

    @SneakyThrows
    private void checkPreconditions()
    {
        // Rejects loading when the activity is not running or there is no container: it tells the
        // listener first, then throws so construction stops.
        if (!ActivityUtil.isRunning(activity))
        {
            if (listener != null) listener.onError(new ADError(-1, "Activity is not running"));
            Exception x = new Exception("Activity is not running");
            AdLog.error("ad", "adbanner.precondition", x);
            throw x;
        }
        if (this.bannerContainer == null)
        {
            if (listener != null) listener.onError(new ADError(-1, "广告位置容器不能为null"));
            Exception x = new Exception("广告位置容器不能为null");
            AdLog.error("ad", "adbanner.precondition", x);
            throw x;
        }
    }

    private String getAppId()
    {
        // Uses the slot's own app id when it is non-empty; otherwise asks ADShow for one with this
        // target.
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 0, target, 1) : slot.getAppId();
    }

    @Override
    public void loadAd()
    {
        // Every call starts a new load cycle, so the first failure of this load is reported to the
        // listener again.
        this.loadPending = true;
        if (null != this.bannerView && bannerView instanceof UnifiedBannerView)
        {
            ((UnifiedBannerView) bannerView).setRefresh(0);
            ((UnifiedBannerView) bannerView).destroy();
        }
        if (bannerContainer.getChildCount() > 0)
        {
            bannerContainer.removeAllViews();
        }
        // Each load gets a new SDK view with a new BannerListener, carrying the current app id,
        // position code and refresh interval.
        UnifiedBannerView v = new UnifiedBannerView(activity, getAppId(), codeId, new BannerListener());
        v.setRefresh(refresh);
        bannerView = v;
        bannerContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
        try
        {
            // Color.parseColor throws on an unparsable string; that error is ignored and the view
            // keeps its background.
            bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
        }
        catch (Exception e) { }
        if (isReport)
        {
            AdReport.reportRequest(activity, 1, 0, codeId);
        }
        v.loadAD();
    }


    @Override
    public void removeBanner()
    {
        try
        {
            destroyBanner();
        }
        catch (Exception x)
        {
            AdLog.error("ad", "remove banner", x);
        }
    }

    @Override
    public void setBackgroupColor(String color)
    {
        // An empty value resets to fully transparent #00000000. The string is kept so the next
        // loadAd applies it too, and a bad string is ignored.
        defaultBgColor = ActivityUtil.isEmpty(color) ? "#00000000" : color;
        if (null != this.bannerView)
        {
            try
            {
                this.bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            }
            catch (Exception e){}
        }
    }

    @Override
    public void setRefresh(int second)
    {
        // Clamps to 30–120 seconds but lets 0 through: 10 becomes 30, 200 becomes 120, 0 stays 0,
        // and a negative value such as -5 becomes 30. The value is kept for later loads and also
        // pushed to the live view.
        this.refresh = second;
        if (refresh < 30 && refresh != 0)
        {
            refresh = 30;
        }
        if (refresh > 120)
        {
            refresh = 120;
        }
        if (null != bannerView && bannerView instanceof UnifiedBannerView)
        {
            ((UnifiedBannerView) bannerView).setRefresh(refresh);
        }
    }

    @Override
    public void setShowClose(boolean isShow)
    {
        this.showClose = isShow;
        if (null != bannerView)
        {
            try
            {
                if (bannerView instanceof UnifiedBannerView)
                {

                }
            }
            catch (Exception x)
            {
                x.printStackTrace();
                AdLog.error("ad", "banner setShowClose:", x);
            }
        }
    }

    @Override
    public void setSubtitleColor(String color)
    {
        // Stored for later, and applied at once only when the current view is an AdNativeBanner;
        // the other title and subtitle setters below follow the same pattern.
        this.subtitleColor = color;
        if (null != bannerView)
        {
            if (bannerView instanceof AdNativeBanner)
            {
                ((AdNativeBanner) bannerView).setSubtitleColor(color);
            }
        }
    }

    @Override
    public void setSubtitleFontSize(float fontSize)
    {
        this.subtitleFontSize = fontSize;
        if (null != bannerView)
        {
            if (bannerView instanceof AdNativeBanner)
            {
                ((AdNativeBanner) bannerView).setSubtitleFontSize(fontSize);
            }
        }
    }

    @Override
    public void setTitleColor(String color)
    {
        this.titleColor = color;
        if (null != bannerView)
        {
            if (bannerView instanceof AdNativeBanner)
            {
                ((AdNativeBanner) bannerView).setTitleColor(color);
            }
        }
    }

    @Override
    public void setTitleFontSize(float fontSize)
    {
        this.titleFontSize = fontSize;
        if (null != bannerView)
        {
            if (bannerView instanceof AdNativeBanner)
            {
                ((AdNativeBanner) bannerView).setTitleFontSize(fontSize);
            }
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Also updates autoShow, so hiding a banner before its ad arrives keeps onADReceive from
        // showing it.
        this.autoShow = visible;
        if(isReport && visible)
        {
            // When reporting is on, a show is reported on every call with true, including the one
            // onADReceive makes.
            AdReport.reportShow(activity, 1, 0, codeId);
        }
        if (bannerContainer != null)
        {
            // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
            bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    class BannerListener implements UnifiedBannerADListener
    {
        @Override
        public void onADReceive()
        {
            // Ends the load cycle, so that with auto refresh on, later refresh failures stay away
            // from the listener.
            loadPending = false;
            if(isReport)
            {
                AdReport.reportLoaded(activity, 1, 0, codeId);
            }
            // Skipped when bannerView is null; in that case neither success nor show follows.
            if(null != bannerView)
            {
                if(listener != null)
                {
                    listener.onSuccess();
                }
                if(autoShow)
                {
                    setVisible(true);
                }
            }
        }

        @Override
        public void onADExposure()
        {

        }

        @Override
        public void onADClosed()
        {
            if(listener != null)
            {
                listener.onClose();
            }
        }

        @Override
        public void onADClicked()
        {
            if(isReport)
            {
                AdReport.reportClick(activity, 1, 0, codeId);
            }
        }

        @Override
        public void onADLeftApplication()
        {

        }

        @Override
        public void onADOpenOverlay()
        {

        }

        @Override
        public void onADCloseOverlay()
        {

        }

        @Override
        public void onNoAD(AdError adError)
        {
            if(isReport)
            {
                AdReport.reportError(activity, 1, 0, codeId, adError.getErrorMsg());
            }
            AdLog.error("ad", "adbanner.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
            // With refresh on, a failure reaches the listener once per load cycle, for example
            // when the first load fails; later failures of automatic refreshes after a success are
            // only logged. With refresh at 0, every failure is passed on.
            if(listener != null && (loadPending || refresh == 0))
            {
                loadPending = false;
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
        }
    }
}
