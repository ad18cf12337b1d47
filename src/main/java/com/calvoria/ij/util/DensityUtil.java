package com.calvoria.ij.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 尺寸换算与设备信息.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 设备序列号，取不到时为"unknown".
     */
    public static String getSerialNo() {
        return Build.SERIAL;
    }

    /**
     * 设备信息：型号、厂商、系统版本、屏幕尺寸、序列号和Android ID.
     */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        try {
            device.put("Serial_no", getSerialNo());
            device.put("AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            device.put("Model", Build.MODEL);
            device.put("Brand", Build.BRAND);
            device.put("Manufacturer", Build.MANUFACTURER);
            device.put("OSVersion", Build.VERSION.RELEASE);
            device.put("SDKInt", Build.VERSION.SDK_INT);
            device.put("ScreenWidth", dm.widthPixels);
            device.put("ScreenHeight", dm.heightPixels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }
}
