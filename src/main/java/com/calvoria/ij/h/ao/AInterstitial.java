package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADListener;

/**
 * 插屏广告适配器.
 */
public abstract class AInterstitial {
    /**
     * This class only holds state. No field is set here, so subclasses must fill them all.
     */
    protected Activity activity;
    protected ADListener listener;
    /** 广告位配置 */
    protected AdConfig slot;
    /** 组别标识 */
    protected String target;
    protected boolean autoShow;
    protected boolean isReport;
    protected ViewGroup container;

    public abstract void closeAd();

    public abstract void loadAd();

    public abstract void show();

    public abstract void showAsPopupWindow();
}
