package com.ij.f.d.ad;

import android.content.Context;

/**
 * Stand-in for the platform-4 ad SDK's entry point: init keeps the configuration for the session.
 */
public class FADSDK {
    private static Context appContext;
    private static FADConfig config;

    public static void init(Context context, FADConfig fadConfig) {
        appContext = context;
        config = fadConfig;
    }
}
