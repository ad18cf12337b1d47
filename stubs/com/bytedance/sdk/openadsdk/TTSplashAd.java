package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the platform-2 ad SDK's TTSplashAd: a plain splash view with its own "Skip". Once on
 * screen it is shown for five seconds and then times over, unless skipped first.
 */
public class TTSplashAd extends PlainAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private static final long SHOW_MILLIS = 5000;

    private FrameLayout view;
    private AdInteractionListener listener;
    private boolean over;

    TTSplashAd(Context context, AdSlot slot) {
        super(context, slot);
        view = adView(() -> {
            if (listener != null) {
                listener.onAdShow(view, getInteractionType());
            }
            MAIN.postDelayed(() -> end(false), SHOW_MILLIS);
        });
        view.setOnClickListener(v -> {
            if (listener != null && !over) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setOnClickListener(v -> end(true));
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void end(boolean skipped) {
        if (over) {
            return;
        }
        over = true;
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }
    }
}
