package com.calvoria.ij.h;

import android.view.View;

/**
 * 信息流自定义广告监听.
 */
public interface ADNativeCustomListener {
    void onSuccess();

    void onError(ADError error);

    /**
     * viewStatus is the closed ad's index before removal, or -1 if it was already gone.
     */
    void onClose(int viewStatus, View view);
}
