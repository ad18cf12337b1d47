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
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNative;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows platform-4 native ads (FADNative) from one position inside a container, either one the
 * caller gives or a white frame added over the activity's content.
 */
public class NativeCustomAdapterType4 extends ANativeCustom {
    private FADNative nativeAd;
    private String posId = "";
    private List<FADNativeDataRef> ads = new ArrayList<>();
    private int adCount = 1;

    /**
     * The container must exist before init, which checks it; with a null activity it stays null
     * and init throws.
     */
    @Deprecated
    public NativeCustomAdapterType4(Activity act, int width, int height, int leftMargin, int topMargin, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        createWindowContainer(act, leftMargin, topMargin);
        init(act, width, height, isShowNow, useCloseButton, itemCount, tag, listener, slot);
    }

    /**
     * The caller owns the container: destroy empties it but never removes it from its parent.
     */
    public NativeCustomAdapterType4(Activity act, int width, int height, ViewGroup container, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        this.container = container;
        init(act, width, height, isShowNow, useCloseButton, itemCount, tag, listener, slot);
    }

    private void init(Activity act, int width, int height, boolean isShowNow, boolean useCloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig slot) {
        initFields(act, width, height, isShowNow, useCloseButton, tag, listener, slot);
        // Counts of zero or below become one, e.g. 0 asks for 1 ad.
        this.adCount = itemCount <= 0 ? 1 : itemCount;
        this.posId = slot.getPositionCode();
        checkActivityAndContainer();
        nativeAd = new FADNative(act, resolveAppId(), posId, new AdLoadListener());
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
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 5, target, 4) : slot.getAppId();
    }

    /**
     * Called straight from the SDK callback, with no hop to the main thread. Exceptions are only
     * logged, so the listener may hear nothing.
     */
    private synchronized void onAdsLoaded(List<FADNativeDataRef> list) {
        try {
            checkActivityAndContainer();
            if (isReport) {
                AdReport.reportLoaded(activity, 4, 5, posId);
            }
            //去除广告容器中的内容
            container.removeAllViews();
            ads.clear();
            ads.addAll(list);
            // A single ad goes straight into the container; two or more get a vertical stack.
            ViewGroup content = createStackContainer(list.size());
            for (FADNativeDataRef ad : list) {
                // As the platform-4 interstitial: big image, title and text.
                AdNative2Image2Text adView = new AdNative2Image2Text(activity);
                adView.setTitle(ad.getTitle());
                adView.setText(ad.getDesc());
                adView.setBigImage(ad.getImgUrl());
                adView.mediaView.setVisibility(View.GONE);
                adView.imageView.setVisibility(View.VISIBLE);
                adView.closeButton.setVisibility(View.GONE);
                adView.setBackgroundResource(android.R.color.white);
                if (canClosed) {
                    //添加关闭按钮
                    addCloseButtonTo(adView).setOnClickListener(new CloseAdClickListener(ads, adView, ad));
                }
                content.addView(adView, createItemLayoutParams());
                // The close button has its own listener, so closing is not counted as a click.
                adView.setOnClickListener(new DataRefClickListener(ad));
                // Exposure is signalled for each ad as it is laid out, whether or not the
                // container is visible yet.
                ad.onExposured(adView);
            }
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
            checkActivityAndContainer();
            // With no nativeAd, nothing is requested or reported.
            if (nativeAd != null) {
                if (isReport) {
                    AdReport.reportRequest(activity, 4, 5, posId);
                }
                nativeAd.loadAd(adCount);
            }
        } catch (Exception e) {
            AdLog.error("ad", "NativeCustomType4.loadAd", e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // A null container makes this a no-op. Each call with true reports another show.
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && isReport) {
                AdReport.reportShow(activity, 4, 5, posId);
            }
        }
    }

    class AdLoadListener implements FADNativeListener {
        @Override
        public void onNoAD(FADError error) {
            onAdError(error);
        }

        @Override
        public void onADLoaded(List<FADNativeDataRef> list) {
            onAdsLoaded(list);
        }

        /**
         * A per-ad error reaches the listener like a load failure, so onError may follow an
         * earlier onSuccess.
         */
        @Override
        public void onADError(FADNativeDataRef dataRef, FADError error) {
            onAdError(error);
        }

        /**
         * Runs on the SDK's thread; the listener is called there, not on the main thread.
         */
        private void onAdError(FADError error) {
            AdLog.error("ad", "adnativecustomFAD.onNoAD", new Exception(error.getErrorCode() + ";" + error.getErrorMsg()));
            if (isReport) {
                AdReport.reportError(activity, 4, 5, posId, error.getErrorMsg());
            }
            if (listener != null) {
                listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
        }
    }

    class DataRefClickListener implements View.OnClickListener {
        private final FADNativeDataRef dataRef;

        private DataRefClickListener(FADNativeDataRef dataRef) {
            this.dataRef = dataRef;
        }

        @Override
        public void onClick(View view) {
            // Clicks on the ad body go to the SDK's click handling.
            dataRef.onClicked(view);
            if (isReport) {
                AdReport.reportClick(activity, 4, 5, posId);
            }
        }
    }
}
