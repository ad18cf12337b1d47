package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) native media (video) ad loader. loadAD(count)
 * with a position id answers onADLoaded with count plain video ads; with an empty id it answers
 * onNoAD. Callbacks are posted to the main looper.
 */
public class NativeMediaAD {

    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeMediaADData ad);

        void onADError(NativeMediaADData ad, AdError error);

        void onADVideoLoaded(NativeMediaADData ad);

        void onADExposure(NativeMediaADData ad);

        void onADClicked(NativeMediaADData ad);
    }

    private final String posId;

    private final NativeMediaADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's ads are never app downloads, so the policy is accepted and not kept. */
    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        if (TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(AdError.noAd()));
            return;
        }
        handler.post(() -> {
            List<NativeMediaADData> list = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                list.add(new NativeMediaADData(posId, i, listener));
            }
            listener.onADLoaded(list);
        });
    }
}
