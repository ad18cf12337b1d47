package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform-4 ad SDK's native ad loader. A load answers on the main looper: with
 * the asked number of ads for a non-empty position id, with the no-ad error for an empty one.
 */
public class FADNative {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final FADNativeListener listener;

    public FADNative(Activity activity, String appId, String posId, FADNativeListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new FADError(FADError.NO_AD, "no ad"));
                    return;
                }
                List<FADNativeDataRef> list = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    list.add(new FADNativeDataRef(posId, i));
                }
                listener.onADLoaded(list);
            }
        });
    }
}
