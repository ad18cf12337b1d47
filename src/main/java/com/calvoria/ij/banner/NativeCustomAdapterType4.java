package com.calvoria.ij.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ij.util.ActivityUtil;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.AdReport;
import com.calvoria.ij.util.DensityUtil;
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

    @Deprecated
    public NativeCustomAdapterType4(Activity act, int width, int height, int leftMargin, int topMargin, boolean isShowNow, boolean usecloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig event) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        if (act != null) {
            // Window mode: a white frame centred over the activity's content, margins in dp.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.topMargin = DensityUtil.dp2px(act, topMargin);
            fl.leftMargin = DensityUtil.dp2px(act, leftMargin);
            fl.gravity = Gravity.CENTER;
            this.container = new FrameLayout(act);
            this.container.setBackgroundColor(Color.WHITE);
            act.addContentView(this.container, fl);
            this.isWindow = true;
        }
        init(act, width, height, isShowNow, usecloseButton, itemCount, tag, listener, event);
    }

    /**
     * The caller owns the container: destroy empties it but never removes it from its parent.
     */
    public NativeCustomAdapterType4(Activity act, int width, int height, ViewGroup container, boolean isShowNow, boolean usecloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig event) {
        this.container = container;
        init(act, width, height, isShowNow, usecloseButton, itemCount, tag, listener, event);
    }

    private void init(Activity act, int width, int height, boolean isShowNow, boolean usecloseButton, int itemCount, String tag, ADNativeCustomListener listener, AdConfig event) {
        this.slot = event;
        this.activity = act;
        this.width = width;
        this.height = height;
        this.autoShow = isShowNow;
        this.canClosed = usecloseButton;
        this.adCount = itemCount <= 0 ? 1 : itemCount;
        this.listener = listener;
        this.target = tag;
        this.isReport = ADShow.isRt(act);
        this.posId = event.getPositionCode();
        checkPreconditions();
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
        return ActivityUtil.isEmpty(slot.getAppId()) ? ADShow.getInstance().getAppId(activity, 5, target, 4) : slot.getAppId();
    }

    private synchronized void onAdsLoaded(List<FADNativeDataRef> list) {
        try {
            checkPreconditions();
            if (isReport) {
                AdReport.reportLoaded(activity, 4, 5, posId);
            }
            //去除广告容器中的内容
            container.removeAllViews();
            ads.clear();
            ads.addAll(list);
            // Two or more ads are stacked vertically; in window mode inside a ScrollView.
            ViewGroup content = container;
            if (list.size() > 1) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isWindow) {
                    ScrollView scrollView = new ScrollView(activity);
                    container.addView(scrollView);
                    scrollView.addView(layout, lp);
                } else {
                    container.addView(layout, lp);
                }
                content = layout;
            }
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
                    addCloseButton(adView).setOnClickListener(new CloseClickListener(adView, ad));
                }
                content.addView(adView, createLayoutParams());
                adView.setOnClickListener(new DataRefClickListener(ad));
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

    private ViewGroup.LayoutParams createLayoutParams() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {
            lp.width = width > 0 ? DensityUtil.dp2px(activity, width) : width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height > 0) {
            lp.height = height > 0 ? DensityUtil.dp2px(activity, height) : height;
        }
        return lp;
    }

    private TextView addCloseButton(ViewGroup adView) {
        TextView btn = new TextView(activity);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        btn.setText("╳");
        btn.setGravity(Gravity.CENTER);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.parseColor("#4D000000"));
        btn.setBackground(gradientDrawable);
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
     * Tells the listener and throws, unchecked, for a missing activity or container.
     */
    private void checkPreconditions() {
        String error = activity == null ? "Activity不能为null" : (container == null ? "广告位置容器不能为null" : null);
        if (error != null) {
            if (listener != null) {
                listener.onError(new ADError(-1, error));
            }
            throw new IllegalStateException(error);
        }
    }

    @Override
    public void destroy() {
        try {
            if (container != null) {
                //去除广告容器中的内容
                container.removeAllViews();
                //如果windows模式，把广告容器移除
                if (isWindow && container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
            }
        } catch (Exception e) {
            AdLog.error("ad", "destory", e);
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
        adCount = count <= 0 ? 1 : count;
        try {
            checkPreconditions();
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

        @Override
        public void onADError(FADNativeDataRef dataRef, FADError error) {
            onAdError(error);
        }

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

    class CloseClickListener implements View.OnClickListener {
        private final ViewGroup adView;
        private final FADNativeDataRef ad;

        private CloseClickListener(ViewGroup adView, FADNativeDataRef ad) {
            this.adView = adView;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            try {
                //通知事件监听器
                if (listener != null) {
                    listener.onClose(ads.indexOf(ad), adView);
                }
                if (ads.remove(ad)) {
                    //广告全部被关闭，则销毁控制器
                    if (ads.isEmpty()) {
                        destroy();
                    } else {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }
            } catch (Exception e) {
                AdLog.error("ad", "adnativecustom.closedClick", e);
                destroy();
            }
        }
    }
}
