package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the platform-2 ad SDK's TTAdConstant, with the numbers the callers compare with.
 */
public class TTAdConstant {

    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
    public static final int INTERACTION_TYPE_DIAL = 5;

    public static final int IMAGE_MODE_SMALL_IMG = 2;
    public static final int IMAGE_MODE_VIDEO = 5;

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    public static final int NETWORK_STATE_3G = 3;
    public static final int NETWORK_STATE_WIFI = 4;
}
