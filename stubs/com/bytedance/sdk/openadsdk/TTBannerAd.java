package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the platform-2 ad SDK's TTBannerAd: a plain banner whose view tells its listener
 * when it is shown and clicked.
 */
public class TTBannerAd extends PlainAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    private View view;
    private AdInteractionListener listener;

    TTBannerAd(Context context, AdSlot slot) {
        super(context, slot);
        view = adView(() -> {
            if (listener != null) {
                listener.onAdShow(view, getInteractionType());
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    /** One creative per code id: there is nothing to rotate to. */
    public void setSlideIntervalTime(int interval) {
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
