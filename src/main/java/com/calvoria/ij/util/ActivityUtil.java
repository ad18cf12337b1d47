package com.calvoria.ij.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Activity与字符串工具.
 */
public class ActivityUtil {

    public static boolean isEmpty(CharSequence text) {
        // Whitespace is not empty, e.g. " " gives false.
        return text == null || text.length() == 0;
    }

    /**
     * Activity存在且未结束、未销毁.
     */
    public static boolean isRunning(Activity activity) {
        // isDestroyed needs API level 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 广告数据的描述文本，用于日志.
     */
    public static String describe(Object data) {
        // A null argument gives the text "null" rather than throwing.
        return String.valueOf(data);
    }
}
