package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.DensityUtil;

import java.util.List;

/**
 * 信息流自定义广告适配器.
 */
public abstract class ANativeCustom {
    protected Activity activity;
    protected ADNativeCustomListener listener;
    /** 广告位配置 */
    protected AdConfig slot;
    /** 组别标识 */
    protected String target;
    protected boolean autoShow;
    /** 广告可关闭 */
    protected boolean canClosed;
    protected boolean isReport;
    /** 容器由适配器创建并加入窗口 */
    protected boolean isWindow;
    protected ViewGroup container;
    protected int width;
    protected int height;
    protected int leftMargin;
    protected int topMargin;

    public abstract void destroy();

    public abstract void loadAd(int count);

    public abstract void setVisible(boolean visible);

    /**
     * 保存构造参数，是否上报由ADShow.isRt决定.
     */
    protected void initFields(Activity act, int width, int height, boolean isShowNow, boolean useCloseButton, String tag, ADNativeCustomListener listener, AdConfig slot) {
        // leftMargin, topMargin and isWindow are left alone; only createWindowContainer sets them.
        this.slot = slot;
        this.activity = act;
        this.width = width;
        this.height = height;
        this.autoShow = isShowNow;
        this.canClosed = useCloseButton;
        this.listener = listener;
        this.target = tag;
        this.isReport = ADShow.isRt(act);
    }

    /**
     * 窗口模式：在activity内容之上居中加一个白色容器，边距单位dp.
     */
    protected void createWindowContainer(Activity act, int leftMargin, int topMargin) {
        // Margins are stored even when act is null and no container is made.
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        if (act != null) {
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fl.topMargin = DensityUtil.dp2px(act, topMargin);
            fl.leftMargin = DensityUtil.dp2px(act, leftMargin);
            fl.gravity = Gravity.CENTER;
            this.container = new FrameLayout(act);
            this.container.setBackgroundColor(Color.WHITE);
            act.addContentView(this.container, fl);
            // Set only when this class added the container, so clearContainer may detach it from
            // the window.
            this.isWindow = true;
        }
    }

    /**
     * 两个及以上广告纵向排列（窗口模式下放在ScrollView中）；返回放广告的父容器.
     */
    protected ViewGroup createStackContainer(int adCount) {
        // Zero or one ad needs no stack, e.g. adCount 0 returns the container itself.
        if (adCount <= 1) {
            return container;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isWindow) {
            // In window mode the stack scrolls, since the window container only wraps its content.
            ScrollView scrollView = new ScrollView(activity);
            container.addView(scrollView);
            scrollView.addView(layout, lp);
        } else {
            container.addView(layout, lp);
        }
        return layout;
    }

    /**
     * 单个广告的布局参数，宽高单位dp.
     */
    protected ViewGroup.LayoutParams createItemLayoutParams() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 300 becomes 300dp in pixels. WRAP_CONTENT is kept, and 0 or MATCH_PARENT leave the
        // full-width default.
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {
            lp.width = width > 0 ? DensityUtil.dp2px(activity, width) : width;
        }
        // MATCH_PARENT is kept. 0 or WRAP_CONTENT leave the wrapping default.
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height > 0) {
            lp.height = height > 0 ? DensityUtil.dp2px(activity, height) : height;
        }
        return lp;
    }

    /**
     * 在广告右上角加关闭按钮.
     */
    protected TextView addCloseButtonTo(ViewGroup adView) {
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
     * 缺activity或容器时通知监听器并抛出非受检异常.
     */
    protected void checkActivityAndContainer() {
        // The activity is checked first, so with both missing the message names the activity.
        String error = activity == null ? "Activity不能为null" : (container == null ? "广告位置容器不能为null" : null);
        if (error != null) {
            if (listener != null) {
                listener.onError(new ADError(-1, error));
            }
            throw new IllegalStateException(error);
        }
    }

    /**
     * 清空容器；窗口模式下把容器从窗口移除，调用方给的容器只清空.
     */
    protected void clearContainer() {
        // Every exception is caught and logged, so this never throws.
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
        }
    }

    /**
     * 关闭按钮：从列表中移除广告，全部关闭时销毁适配器.
     */
    protected class CloseAdClickListener implements View.OnClickListener {
        private final List<?> ads;
        private final ViewGroup adView;
        private final Object ad;

        public CloseAdClickListener(List<?> ads, ViewGroup adView, Object ad) {
            this.ads = ads;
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
                // A second click on an ad already removed finds nothing to remove and does nothing
                // more.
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
                // Any failure here tears the whole adapter down.
                destroy();
            }
        }
    }
}
