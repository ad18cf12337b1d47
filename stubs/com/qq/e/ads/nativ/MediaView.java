package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) view that a native video plays in: a plain
 * FrameLayout that NativeMediaADData.bindView fills.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
