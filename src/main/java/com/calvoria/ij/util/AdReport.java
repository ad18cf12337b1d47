package com.calvoria.ij.util;

import android.content.Context;

import com.calvoria.ads.report.AdRecord;
import com.calvoria.ads.report.MediumRecord;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.net.ApiService;

/**
 * 广告统计：每次上报向Total接口提交一条AdRecord.
 */
public class AdReport {
    /** 上报类型（TotalType）. */
    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_LOADED = 2;
    public static final int TYPE_SHOW = 3;
    public static final int TYPE_CLICK = 4;
    public static final int TYPE_ERROR = 5;

    public static void reportRequest(Context context, int adPlatform, int positionType, String positionCode) {
        post(context, TYPE_REQUEST, adPlatform, positionType, positionCode, null);
    }

    public static void reportLoaded(Context context, int adPlatform, int positionType, String positionCode) {
        post(context, TYPE_LOADED, adPlatform, positionType, positionCode, null);
    }

    public static void reportShow(Context context, int adPlatform, int positionType, String positionCode) {
        post(context, TYPE_SHOW, adPlatform, positionType, positionCode, null);
    }

    public static void reportClick(Context context, int adPlatform, int positionType, String positionCode) {
        post(context, TYPE_CLICK, adPlatform, positionType, positionCode, null);
    }

    /**
     * 错误信息作为MediumRecord随记录提交.
     */
    public static void reportError(Context context, int adPlatform, int positionType, String positionCode, String message) {
        MediumRecord medium = new MediumRecord();
        medium.mediumCode = ADShow.MediumCode;
        medium.serialNo = DensityUtil.getSerialNo();
        medium.description = message;
        post(context, TYPE_ERROR, adPlatform, positionType, positionCode, medium);
    }

    private static void post(Context context, int totalType, int adPlatform, int positionType, String positionCode, MediumRecord medium) {
        AdRecord record = new AdRecord();
        record.mediumCode = ADShow.MediumCode;
        record.packageName = context.getPackageName();
        record.adPlatform = adPlatform;
        record.totalType = totalType;
        record.serialNo = DensityUtil.getSerialNo();
        record.positionType = positionType;
        record.positionCode = positionCode;
        record.record = medium;
        ApiService.getInstance().postTotal(record.toString());
    }
}
