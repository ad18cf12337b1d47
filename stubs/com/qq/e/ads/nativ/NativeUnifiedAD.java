package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) loader of self-rendered native ads.
 * loadData(count) with a position id answers onADLoaded with count plain (not video) ads; with an
 * empty id it answers onNoAD. Callbacks are posted to the main looper.
 */
public class NativeUnifiedAD {

    private final String posId;

    private final NativeADUnifiedListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(AdError.noAd()));
            return;
        }
        handler.post(() -> {
            List<NativeUnifiedADData> list = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                list.add(new NativeUnifiedADData(posId, i));
            }
            listener.onADLoaded(list);
        });
    }
}
