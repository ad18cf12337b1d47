package com.calvoria.ij.h.ao;

import android.app.Activity;

import com.calvoria.ads.report.AdConfig;
import com.calvoria.ij.h.ADRewardListener;

import java.util.Date;

/**
 * 激励幕后视频广告适配器.
 */
public abstract class ARewardNative {
    protected Activity activity;
    protected ADRewardListener listener;
    /** 广告位配置 */
    protected AdConfig slot;
    /** 组别标识 */
    protected String target;
    /**
     * Unlike AReward there is no autoShow, so showAd is the only way to show.
     */
    protected boolean isReport;

    public abstract Date getExpireTimestamp();

    public abstract void loadAd();

    public abstract boolean showAd();
}
