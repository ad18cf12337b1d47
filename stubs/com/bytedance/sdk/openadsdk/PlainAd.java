package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the platform-2 ad SDK stand-in (com.bytedance.sdk.openadsdk): what its ads share. A plain
 * ad opens a landing page, and its view is a solid-coloured frame with the word "AD".
 */
abstract class PlainAd {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    static final int COLOR = Color.rgb(0x33, 0x99, 0xcc);

    final Context context;
    final AdSlot slot;

    PlainAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public int getInteractionType() {
        // This is always the landing-page type; the SDK reports each ad's own type.
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** A landing-page ad downloads nothing, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** The ad view; once it is on screen, onShow runs on the main looper. */
    FrameLayout adView(Runnable onShow) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(COLOR);
        TextView text = new TextView(context);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        view.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onShown(view, onShow);
        return view;
    }

    /** Posts onShow to the main looper once view is on screen. */
    static void onShown(View view, Runnable onShow) {
        if (view.isAttachedToWindow()) {
            MAIN.post(onShow);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                MAIN.post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
