package com.calvoria.ij.h;

/**
 * 开屏广告监听.
 */
public interface ADSplashListener {
    /**
     * millisUntilFinished is the time left, in milliseconds.
     */
    void onTick(long millisUntilFinished);

    void onSuccess();

    void onError(ADError error);

    void onDismissed();

    void onClicked();
}
