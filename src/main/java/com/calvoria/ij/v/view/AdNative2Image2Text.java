/*
 * Builds a card-style ad view in code: a padded vertical column holds a description of up to two
 * lines, then a frame where a video MediaView sits above a 180 dp image with a logo on its bottom
 * right corner, then a row with a flag label and a title, while a close button overlays the card's
 * bottom right corner. The image setters locate their views through the AQuery created at the end
 * of initViews. bindAd binds and optionally plays a video ad; pause and resume share
 * resumePending, and the media listener only logs apart from setting the volume on start.
 */
package com.calvoria.ij.v.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.util.ResourceHelper;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * <p>原生模板2：图文混合模版</p>
 */
public class AdNative2Image2Text extends FrameLayout implements AdNativePaster {
    private final String tag = "ADShow";

    /**
     * 关闭按钮
     */
    public TextView closeButton;
    /**
     * 广告图片
     */
    public ImageView imageView;
    /**
     * 标题
     */
    public TextView titleView;
    /**
     * logo
     */
    public ImageView logoView;

    /**
     * 介绍
     */
    private TextView descView;
    /**
     * 广告标识
     */
    public TextView flagView;

    /**
     * Added to the same frame as the image's RelativeLayout and after it, so it draws on top;
     * initViews leaves it visible.
     */
    public MediaView mediaView;

    /**
     * autoPlay is read in bindAd; resumePending links pause to resume.
     */
    private boolean autoPlay;
    private boolean detailEnabled;
    private boolean resumePending;

    /**
     * Set only by bindAd for a video ad, so pause and resume do nothing until one has been bound.
     */
    private NativeMediaADData adData;

    private AQuery query;

    /**
     * Each constructor builds the children the same way; an exception from initViews, such as a
     * failed id lookup, is printed and the view keeps whatever children were added before it.
     */
    public AdNative2Image2Text(Context context) {
        super(context);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by screen density and adds 0.5 before the int cast, rounding positive values to the
     * nearest pixel: 13 dp at density 2.75 gives 35.75 + 0.5 = 36.25, so 36.
     */
    private static int dipToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * Resolves an id from its name through ResourceHelper for this view's context; the declared
     * exceptions propagate to the caller.
     */
    private int getResourceId(String name) throws IllegalAccessException,
            NoSuchFieldException {
        ResourceHelper rh = ResourceHelper.getInstance(getContext());
        return rh.getId(name);
    }

    /**
     * This frame holds the padded column and the close button; the column holds the description, a
     * media frame and the flag row; the media frame holds a RelativeLayout with image and logo,
     * with the MediaView above it. query is assigned last, so a failed id lookup exits before this
     * method sets it.
     */
    private void initViews() throws IllegalAccessException,
            NoSuchFieldException {
        int fixPadding = dipToPx(getContext(), 13);
        LinearLayout ln = new LinearLayout(getContext());
        ln.setOrientation(LinearLayout.VERTICAL);
        ln.setPadding(fixPadding, fixPadding, fixPadding, fixPadding);
        FrameLayout.LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(ln, p);

        descView = new TextView(getContext());
        descView.setId(getResourceId("n2_t2_desc"));
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 on a wrap-content height lets the description take any spare vertical space in
        // the column.
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        ln.addView(descView, p1);

        FrameLayout mdlayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams lfp3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lfp3.topMargin = dipToPx(getContext(), 6);
        ln.addView(mdlayout, lfp3);

        RelativeLayout dlayout = new RelativeLayout(getContext());
        mdlayout.addView(dlayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(getContext());
        imageView.setId(getResourceId("n2_t2_img2"));
        // Both a minimum and a fixed height of 180 dp, so the slot keeps its size before any
        // bitmap arrives.
        imageView.setMinimumHeight(dipToPx(getContext(), 180));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams p20 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p20.height = dipToPx(getContext(), 180);

        dlayout.addView(imageView, p20);
        // INVISIBLE rather than GONE keeps the 180 dp space reserved; setMediaImage's callback
        // checks this visibility before drawing.
        imageView.setVisibility(INVISIBLE);


        logoView = new ImageView(getContext());
        logoView.setId(getResourceId("n2_t2_img"));
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rl00 =
                new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        // Aligned by the image's id to its bottom and right edges, which relies on the lookup
        // returning the same id that setId used above.
        rl00.addRule(RelativeLayout.ALIGN_BOTTOM, getResourceId("n2_t2_img2"));
        rl00.addRule(RelativeLayout.ALIGN_RIGHT, getResourceId("n2_t2_img2"));
        dlayout.addView(logoView, rl00);
        // Stays hidden until a setLogoImage call shows it.
        logoView.setVisibility(INVISIBLE);

        mediaView = new MediaView(getContext());
        mediaView.setId(getResourceId("n2_t2_gdt_media"));
        FrameLayout.LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mdlayout.addView(mediaView, p2);


        LinearLayout flglayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams lfp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lfp2.topMargin = dipToPx(getContext(), 5);
        lfp2.gravity = Gravity.TOP;
        ln.addView(flglayout, lfp2);

        flagView = new TextView(getContext());
        flagView.setId(getResourceId("n2_t2_flg"));
        flagView.setTextColor(Color.WHITE);
        flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        flagView.setText("广告");
        flagView.setGravity(Gravity.CENTER);
        flagView.setPadding(dipToPx(getContext(), 6), 0, dipToPx(getContext(), 6), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flagView.setBackground(getFlagDrawable());
        } else {
            flagView.setBackgroundDrawable(getFlagDrawable());
        }
        flglayout.addView(flagView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setId(getResourceId("n2_t2_title"));
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setText("");
        titleView.setPadding(dipToPx(getContext(), 10), 0, dipToPx(getContext(), 10), 0);
        // Weight 1 lets the title take the row width left over after the flag.
        LinearLayout.LayoutParams lfp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        flglayout.addView(titleView, lfp1);

        closeButton = new TextView(getContext()); // 关闭按钮
        closeButton.setId(getResourceId("n2_t2_btn"));
        closeButton.setTextColor(Color.GRAY);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        closeButton.setText("x");
        closeButton.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(getCloseDrawable());
        } else {
            closeButton.setBackgroundDrawable(getCloseDrawable());
        }

        // A 40 dp square at the bottom right, visible from construction since nothing here hides
        // it.
        int hd = dipToPx(getContext(), 40);
        FrameLayout.LayoutParams p3 = new LayoutParams(hd, hd);
        p3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(closeButton, p3);

        query = new AQuery(this);
    }

    /**
     * A fully transparent oval, so only the gray x character shows.
     */
    private GradientDrawable getCloseDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#00000000"));
        gd.setCornerRadius(dipToPx(getContext(), 20));
        return gd;
    }

    /**
     * A black rectangle at about half opacity (alpha 0x80 of 0xFF) with 2 dp rounded corners,
     * behind the white flag text.
     */
    private GradientDrawable getFlagDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#80000000"));
        gd.setCornerRadius(dipToPx(getContext(), 2));
        return gd;
    }

    /**
     * Stops only a playing video and marks it in resumePending so resume restarts that one; before
     * a video ad is bound nothing happens.
     */
    @Override
    public void pause() {
        if (adData != null && adData.isPlaying()) {
            adData.stop();
            resumePending = true;
        }
    }

    /**
     * Only NATIVE_VIDEO ads change anything; other ads leave adData, visibility and listeners as
     * they were. For video the image is made INVISIBLE, keeping its space under the media view,
     * and videoFullScreen goes both to bindView and into detailEnabled.
     */
    @Override
    public void bindAd(NativeMediaADData ad, boolean autoPlay, final boolean volumeOn, boolean videoFullScreen) {
        this.autoPlay = autoPlay;
        this.detailEnabled = videoFullScreen;
        if (ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) { // 视频
            this.adData = ad;
            imageView.setVisibility(INVISIBLE);
            mediaView.setVisibility(VISIBLE);
            ad.bindView(mediaView, videoFullScreen);
            if (this.autoPlay) {
                ad.play();
            }

            ad.setMediaListener(new MediaListener() {
                @Override
                public void onReplayButtonClicked() {
                    Log.i(tag, "onReplayButtonClicked");
                }

                @Override
                public void onADButtonClicked() {
                    Log.i(tag, "onADButtonClicked");
                }

                @Override
                public void onVideoStart() {
                    AdLog.debug(tag, "onVideoStart");
                    // volumeOn is captured from the bindAd argument and applied each time playback
                    // starts, replays included.
                    adData.setVolumeOn(volumeOn);
                }

                @Override
                public void onVideoPause() {
                    AdLog.debug(tag, "onVideoPause");
                }

                @Override
                public void onVideoComplete() {
                    AdLog.debug(tag, "onVideoComplete");
                }

                @Override
                public void onVideoError(AdError error) {
                    Log.i(tag, String.format("onVideoError, errorCode: %d, errorMsg: %s", error.getErrorCode(),
                            error.getErrorMsg()));
                }

                @Override
                public void onVideoReady(long duration) {
                    AdLog.debug(tag, "onVideoReady, videoDuration = " + duration);
                }

                @Override
                public void onFullScreenChanged(boolean inFullScreen) {
                    Log.i(tag, "onFullScreenChanged, inFullScreen = " + inFullScreen);
                }
            });
        }
    }

    @Override
    public void resume() {
        // Plays only after pause interrupted playback, then clears the flag so repeated calls play
        // once.
        if (adData != null && adData.isVideoAD() && resumePending) {
            adData.play();
            resumePending = false;
        }
    }

    /**
     * URL loads go through query.id: AQuery's find() makes a new AQuery with no cache policy set,
     * and a URL image() on it throws.
     */
    @Override
    public void setBigImage(String url) {
        try {
            query.id(getResourceId("n2_t2_img2")).image(url, false, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImages(List<String> urls) {
    }

    /**
     * Sets the bitmap directly with no download, then shows the logo; if the id lookup throws, the
     * exception is printed before the logo is made visible.
     */
    @Override
    public void setLogoImage(Bitmap bitmap) {
        try {
            query.find(getResourceId("n2_t2_img")).image(bitmap);

            if (logoView != null) {
                logoView.setVisibility(VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLogoImage(String url) {
        // Shows the logo as soon as the load is requested, before the download completes.
        try {
            query.id(getResourceId("n2_t2_img")).image(url, false, true);

            if (logoView != null) {
                logoView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置主图
    @Override
    public void setMediaImage(String url) {
        try {
            // The bitmap is applied only if the image is VISIBLE when the download completes,
            // while initViews and bindAd both set it INVISIBLE. The two zeros request no target
            // width and no fallback image.
            query.id(getResourceId("n2_t2_img2")).image(url, false, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (iv.getVisibility() == VISIBLE) {
                        iv.setImageBitmap(bm);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setText(String text) {
        // The description view shows at most two lines and ends overflowing text with an ellipsis.
        if (descView != null) {
            descView.setText(text);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
