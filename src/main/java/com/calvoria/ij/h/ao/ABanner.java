package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADListener;

/**
 * 横幅广告适配器.
 */
public abstract class ABanner {
    /**
     * This class only holds state. It sets no field beyond the defaults below, so subclasses fill
     * the rest.
     */
    protected Activity activity;
    protected ADListener listener;
    /** 广告位配置 */
    protected AdConfig slot;
    /** 组别标识 */
    protected String target;
    protected boolean autoShow;
    protected boolean isReport;
    /** 容器由适配器创建并加入窗口 */
    protected boolean isWindow;
    protected ViewGroup bannerContainer;
    protected View bannerView;
    protected int defaultWidth;
    protected int defaultHeight;
    /** 刷新间隔（秒），0为不刷新 */
    protected int refresh = 30;
    protected boolean showClose;
    protected String defaultBgColor = "#00000000";
    protected String defaultBgImage = "banner";
    protected String titleColor = "#333333";
    protected String subtitleColor = "#999999";
    protected float titleFontSize = 16;
    protected float subtitleFontSize = 12;

    public abstract void loadAd();

    public abstract void removeBanner();

    /**
     * Colors are strings in the same form as the defaults below.
     */
    public abstract void setBackgroupColor(String color);

    public abstract void setRefresh(int second);

    public abstract void setShowClose(boolean showClose);

    public abstract void setSubtitleColor(String color);

    public abstract void setSubtitleFontSize(float fontSize);

    public abstract void setTitleColor(String color);

    public abstract void setTitleFontSize(float fontSize);

    public abstract void setVisible(boolean visible);
}
