package com.qq.e.ads.cfg;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) policy for confirming app downloads.
 */
public enum DownAPPConfirmPolicy {
    Default
}
