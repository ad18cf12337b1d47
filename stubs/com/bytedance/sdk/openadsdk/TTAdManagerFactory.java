package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the platform-2 ad SDK's TTAdManagerFactory: hands out the same manager as
 * TTAdSdk.getAdManager().
 */
public class TTAdManagerFactory {

    public static TTAdManager getInstance(Context context) {
        return TTAdSdk.getAdManager();
    }
}
