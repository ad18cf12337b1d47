package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADNativeCustomListener;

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
}
