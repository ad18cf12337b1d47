package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADSplashListener;

/**
 * 开屏广告适配器.
 */
public abstract class ASplash {
    /**
     * Declares no methods; it only holds state shared by splash adapters.
     */
    protected Activity activity;
    protected ADSplashListener listener;
    /** 广告位配置 */
    protected AdConfig slot;
    /** 组别标识 */
    protected String target;
    protected boolean isReport;
    protected ViewGroup adContainer;
    protected View skipContainer;
    /** 图片是否拉伸 */
    protected boolean isStretch;
}
