package com.calvoria.ij.h;

/**
 * 横幅、插屏广告监听.
 */
public interface ADListener {
    /**
     * Banner and interstitial adapters hold one of these as their listener.
     */
    void onSuccess();

    void onError(ADError error);

    void onClose();
}
