package com.ij.f.d.ad;

import java.util.List;

/**
 * Stand-in for the platform-4 ad SDK's native ad callbacks.
 */
public interface FADNativeListener {
    void onNoAD(FADError fadError);

    void onADLoaded(List<FADNativeDataRef> list);

    void onADError(FADNativeDataRef fadNativeDataRef, FADError fadError);
}
