package com.calvoria.ij.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows platform-1 self-rendered native ads (NativeUnifiedAD) from one position inside a
 * container, either one the caller gives or a white frame added over the activity's content.
 */
public class NativeCustomAdapterType1 extends ANativeCustom {
    private NativeUnifiedAD nativeAd;
    private String posId = "";
    private List<NativeUnifiedADData> ads = new ArrayList<>();
    private int adCount = 1;

    /**
     * The container must exist before init, which checks it; with a null activity it stays null
     * and init throws.
     */
    @Deprecated
    public NativeCustomAdapterType1(Activity act, int width, int height, int leftMargin, int topMargin, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        createWindowContainer(act, leftMargin, topMargin);
        init(act, width, height, isShowNow, useCloseButton, itemCount, tag, listener, slot);
    }

    /**
     * The caller owns the container: destroy empties it but never removes it from its parent.
     */
    public NativeCustomAdapterType1(Activity act, int width, int height, ViewGroup container, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        this.container = container;
        init(act, width, height, isShowNow, useCloseButton, itemCount, tag, listener, slot);
    }

    /**
     * Throws IllegalStateException after telling the listener when the activity or container is
     * missing.
     */
    private void init(Activity act, int width, int height, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        initFields(act, width, height, isShowNow, useCloseButton, tag, listener, slot);
        // Counts of zero or below become one, e.g. -3 asks for 1 ad.
        this.adCount = itemCount <= 0 ? 1 : itemCount;
        this.posId = slot.getPositionCode();
        checkActivityAndContainer();
        nativeAd = new NativeUnifiedAD(act, resolveAppId(), posId, new AdLoadListener());
        // 延迟100ms请求，构造先返回
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(adCount);
            }
        }, 100L);
    }

    private String resolveAppId() {
        // Uses the slot's own app id unless it is null or empty.
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 5, target, 1) : slot.getAppId();
    }

    /**
     * Runs on the main thread through AdLoadListener. Any exception is only logged, so the
     * listener then gets neither onSuccess nor onError.
     */
    private synchronized void onAdsLoaded(List<NativeUnifiedADData> list) {
        try {
            checkActivityAndContainer();
            if (isReport) {
                AdReport.reportLoaded(activity, 1, 5, posId);
            }
            //去除广告容器中的内容
            container.removeAllViews();
            ads.clear();
            ads.addAll(list);
            // A single ad goes straight into the container; two or more get a vertical stack.
            ViewGroup content = createStackContainer(list.size());
            for (NativeUnifiedADData ad : list) {
                ViewGroup adView = createAdView(ad);
                if (adView == null) {
                    AdLog.warn("ad", "不支持的原生广告模板类型：" + ad.getAdPatternType());
                    continue;
                }
                adView.setBackgroundResource(android.R.color.white);
                NativeAdContainer adContainer = new NativeAdContainer(activity);
                adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (canClosed) {
                    //添加关闭按钮
                    addCloseButtonTo(adContainer).setOnClickListener(new CloseAdClickListener(ads, adContainer, ad));
                }
                content.addView(adContainer, createItemLayoutParams());
                List<View> clickViews = new ArrayList<>();
                clickViews.add(adView);
                // Binding comes after every view is attached to the NativeAdContainer.
                ad.bindAdToView(activity, adContainer, null, clickViews);
                ad.setNativeAdEventListener(new AdEventListener());
            }
            // With autoShow the container is shown and one show is reported per load.
            if (autoShow) {
                setVisible(true);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            AdLog.error("ad", "addAd", e);
        }
    }

    /**
     * The template follows the ad's pattern type, as the platform-1 interstitial does.
     */
    private ViewGroup createAdView(NativeUnifiedADData ad) {
        if (ad.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
            AdNative3Image view = new AdNative3Image(activity);
            view.setTitle(ad.getTitle());
            view.setText(ad.getDesc());
            view.setImages(ad.getImgList());
            view.closeButton.setVisibility(View.GONE);
            return view;
        } else if (ad.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT || ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            AdNative2Image2Text view = new AdNative2Image2Text(activity);
            view.setTitle(ad.getTitle());
            view.setText(ad.getDesc());
            view.setBigImage(ad.getImgUrl());
            view.mediaView.setVisibility(View.GONE);
            view.imageView.setVisibility(View.VISIBLE);
            view.closeButton.setVisibility(View.GONE);
            return view;
        } else if (ad.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
            AdNative1Image2Text view = new AdNative1Image2Text(activity);
            view.setBigImage(ad.getIconUrl());
            view.setTitle(ad.getTitle());
            view.setText(ad.getDesc());
            view.closeButton.setVisibility(View.GONE);
            return view;
        }
        // Other pattern types get no view; the caller skips them with a warning.
        return null;
    }

    /**
     * ads is emptied even if clearing the container throws.
     */
    @Override
    public void destroy() {
        try {
            clearContainer();
        } finally {
            ads.clear();
        }
    }

    @Override
    public void loadAd(int count) {
        // Without autoShow the container stays hidden until setVisible(true).
        if (!autoShow) {
            setVisible(false);
        }
        // Same clamp as the constructor: a count of 0 requests 1 ad.
        adCount = count <= 0 ? 1 : count;
        try {
            // A missing activity or container has already reached the listener; here it is only
            // logged, not rethrown.
            checkActivityAndContainer();
            // With no nativeAd, nothing is requested or reported.
            if (nativeAd != null) {
                if (isReport) {
                    AdReport.reportRequest(activity, 1, 5, posId);
                }
                nativeAd.loadData(adCount);
            }
        } catch (Exception e) {
            AdLog.error("ad", "NativeCustomType1.loadAd", e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // A null container makes this a no-op. Each call with true reports another show.
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && isReport) {
                AdReport.reportShow(activity, 1, 5, posId);
            }
        }
    }

    class AdLoadListener implements NativeADUnifiedListener {
        @Override
        public void onADLoaded(final List<NativeUnifiedADData> list) {
            // SDK callbacks may come off the main thread; views are built on it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onAdsLoaded(list);
                }
            });
        }

        @Override
        public void onNoAD(final AdError error) {
            // Logging and reporting run on the SDK's thread; only the listener call moves to the
            // main thread.
            AdLog.error("ad", "adnativecustom.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            if (isReport) {
                AdReport.reportError(activity, 1, 5, posId, error.getErrorMsg());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                    }
                }
            });
        }
    }

    class AdEventListener implements NativeADEventListener {
        @Override
        public void onADExposed() {
        }

        @Override
        public void onADClicked() {
            // Clicks are reported here, but exposure is not; shows are counted in setVisible.
            if (isReport) {
                AdReport.reportClick(activity, 1, 5, posId);
            }
        }

        @Override
        public void onADError(AdError error) {
            AdLog.error("ad", "adnativecustom.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            if (isReport) {
                AdReport.reportError(activity, 1, 5, posId, error.getErrorMsg());
            }
        }

        @Override
        public void onADStatusChanged() {
        }
    }
}
