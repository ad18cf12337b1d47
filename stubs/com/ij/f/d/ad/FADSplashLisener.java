package com.ij.f.d.ad;

/**
 * Stand-in for the platform-4 ad SDK's splash callbacks (the name keeps the SDK's spelling).
 */
public interface FADSplashLisener {
    void onADLoaded();

    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

    void onADError(FADError adError);
}
