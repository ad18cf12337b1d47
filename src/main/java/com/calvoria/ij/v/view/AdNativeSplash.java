package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.util.DensityUtil;

/**
 * <p>原生开屏：全屏广告图、角标和跳过按钮。显示后倒计时5秒，每秒回调onTick，
 * 倒计时结束或点击跳过时回调onDismissed</p>
 */
public class AdNativeSplash extends RelativeLayout {
    private static final long SHOW_MS = 5000;

    /**
     * 广告图
     */
    public ImageView imageView;
    /**
     * 广告角标
     */
    public ImageView iconView;

    private ADSplashListener listener;
    private long millisLeft = SHOW_MS;
    private boolean dismissed;

    private final AQuery query;

    /**
     * Ticks with the time left, a second apart, then dismisses when no time is left.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            if (millisLeft <= 0) {
                dismiss();
                return;
            }
            if (listener != null) {
                listener.onTick(millisLeft);
            }
            millisLeft -= 1000;
            postDelayed(this, 1000);
        }
    };

    public AdNativeSplash(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_BOTTOM);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        addView(iconView, iconParams);

        query = new AQuery(this);
    }

    /**
     * @param stretch true stretches the image over the whole view, false fills it and crops the rest
     */
    public void setImageScaleType(boolean stretch) {
        imageView.setScaleType(stretch ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
    }

    public void setImage(String url) {
        query.id(imageView).image(url, false, true);
    }

    public void setLogoImage(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    /**
     * A view that draws the ad itself goes over the image, under the logo and the skip view.
     */
    public void setAdView(View adView) {
        addView(adView, indexOfChild(imageView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The skip view moves into this view, on top, keeping its own place if it was laid out in a
     * RelativeLayout (else the top right corner); a click on it ends the countdown.
     */
    public void setSkipView(View skipView) {
        if (skipView == null) {
            return;
        }
        if (skipView.getParent() != null) {
            ((ViewGroup) skipView.getParent()).removeView(skipView);
        }
        LayoutParams params;
        if (skipView.getLayoutParams() instanceof LayoutParams) {
            params = (LayoutParams) skipView.getLayoutParams();
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            int margin = DensityUtil.dp2px(getContext(), 16);
            params.setMargins(margin, margin, margin, margin);
        }
        addView(skipView, params);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(ADSplashListener listener) {
        this.listener = listener;
    }

    /**
     * The countdown runs while the view is shown; the first tick is posted, so a listener set
     * right after adding the view still gets it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!dismissed) {
            post(countdown);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(countdown);
        super.onDetachedFromWindow();
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeCallbacks(countdown);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
