package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) loader of template (express) ads. loadAD(count)
 * with a position id answers onADLoaded with count plain ad views; with an empty id it answers
 * onNoAD. Callbacks are posted to the main looper.
 */
public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onNoAD(AdError error);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Context context;

    private final String posId;

    private final NativeExpressADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The size is the caller's to lay out with; the stand-in's views take what they are given. */
    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in plays no video, so the options are accepted and not kept. */
    public void setVideoOption(VideoOption videoOption) {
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
            List<NativeExpressADView> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeExpressADView(context, listener));
            }
            listener.onADLoaded(list);
        });
    }
}
