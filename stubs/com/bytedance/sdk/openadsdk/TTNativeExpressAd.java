package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the platform-2 ad SDK's TTNativeExpressAd: a plain template ad. render() hands its
 * view, sized as the slot asked, to onRenderSuccess; a slot that asks for no width (0 dp or less)
 * leaves nothing to build the view in, and the render fails.
 */
public class TTNativeExpressAd extends PlainAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    /** The render-failure code. */
    static final int RENDER_FAIL = 1;

    private View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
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

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        MAIN.post(() -> {
            if (listener != null && slot.expressWidth <= 0) {
                listener.onRenderFail(view, "no view for an express width of " + slot.expressWidth + " dp", RENDER_FAIL);
            } else if (listener != null) {
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            }
        });
    }

    public int getImageMode() {
        // This is always small-image mode; the SDK reports each ad's own mode.
        return TTAdConstant.IMAGE_MODE_SMALL_IMG;
    }

    /** Stops the callbacks. */
    public void destroy() {
        listener = null;
    }

    /** One creative per code id: there is nothing to rotate to. */
    public void setSlideIntervalTime(int interval) {
    }
}
