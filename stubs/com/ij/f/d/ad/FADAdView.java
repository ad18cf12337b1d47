package com.ij.f.d.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The stand-in's plain ad view (the real SDK draws its creative): a solid-coloured frame with the
 * word "AD" in the middle.
 */
class FADAdView extends FrameLayout {

    FADAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        TextView text = new TextView(context);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
