package com.calvoria.ij.util;

import com.calvoria.ij.h.ADRewardListener;

/**
 * 交给视频页面的广告数据和监听.
 */
public class AdParams {
    public Object adData;
    public ADRewardListener listener;
}
