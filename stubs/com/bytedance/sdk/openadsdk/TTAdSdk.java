package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the platform-2 ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk): init and
 * the shared ad manager.
 */
public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    /** The config only tunes the real SDK's requests and downloads, which this stand-in does not make. */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
