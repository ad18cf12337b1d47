package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;

import java.util.List;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) data of one self-rendered native ad (not
 * video). bindAdToView answers onADExposed; a tap on one of the clickable views answers
 * onADClicked. Callbacks are posted to the main looper.
 */
public class NativeUnifiedADData extends NativeADDataRef {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private NativeADEventListener eventListener;

    NativeUnifiedADData(String posId, int number) {
        super(posId, number, AdPatternType.NATIVE_2IMAGE_2TEXT);
    }

    /**
     * Adds no ad logo, unlike the SDK, which puts one in the container.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(v -> handler.post(() -> {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                }));
            }
        }
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }
}
