package com.calvoria.ij.util;

import android.content.Context;

/**
 * 按名称读取应用资源id.
 */
public class ResourceHelper {
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static ResourceHelper getInstance(Context context) {
        return new ResourceHelper(context);
    }

    public int getId(String name) {
        return identifier(name, "id");
    }

    public int getDrawableId(String name) {
        return identifier(name, "drawable");
    }

    private int identifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
