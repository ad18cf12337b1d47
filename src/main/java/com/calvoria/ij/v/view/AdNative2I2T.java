/*
 * Builds an ad view entirely in code on top of AdNativePasterView: a video MediaView and an image
 * view span the frame's width, with a description badge at the top left and a close button at the
 * top right, and the badge, close button and media view start hidden. bindAd switches to video
 * only for a pattern type of 2. It binds the ad, optionally plays it, and registers a
 * MediaListener that forwards playback events to the stored listener and decides when the close
 * button appears. pause and resume cooperate through resumePending, setDelayShowClosed and
 * onVideoReady share closeDelay, and setMediaViewLayoutParams swaps both views between cached
 * layout params on rotation.
 */
package com.calvoria.ij.v.view;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.JELLY_BEAN;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.calvoria.ij.util.AdLog;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 原生模板2：图文混合模版
 */
public class AdNative2I2T extends AdNativePasterView {
    private final String tag = "AdNative2I2T";

    public MediaView mediaView;
    public ImageView imageView;

    /**
     * Layout params cached by setMediaViewLayoutParams: each slot is filled once, on the first
     * call that needs it, and reused on every later rotation.
     */
    private FrameLayout.LayoutParams mediaViewOriginalParams;
    private FrameLayout.LayoutParams mediaViewFullParams;

    private FrameLayout.LayoutParams imageViewOriginalParams;
    private FrameLayout.LayoutParams imageViewFullParams;


    /**
     * Each constructor builds the children the same way; any exception from initViews, such as a
     * failed resource id lookup, is only printed, so the view can end up with only some children
     * added.
     */
    public AdNative2I2T(Context context) {
        super(context);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2I2T(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2I2T(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    public AdNative2I2T(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only a video that is playing right now and records that in resumePending, so resume
     * restarts this video but not one already stopped; a second pause finds nothing playing and
     * changes nothing.
     */
    @Override
    public void pause() {
        if (adData != null && adData.isPlaying()) {
            adData.stop();
            resumePending = true;
        }
    }

    /**
     * The flags and listener are stored before the pattern check, so every call replaces them,
     * while adData, view visibility and the media listener change only for pattern type 2 with a
     * media view present; any other ad leaves the previous adData in place.
     */
    @Override
    public void bindAd(NativeMediaADData ad, boolean autoPlay, final boolean volumeOn, boolean videoFullScreen, ADNativeMediaPasterListener adNativeMediaPasterListener) {
        this.autoPlay = autoPlay;
        this.videoFullScreen = videoFullScreen;
        this.listener = adNativeMediaPasterListener;

        if (ad.getAdPatternType() == 2) { // 视频
            if (mediaView != null) {
                // Assigned before binding because pause, resume and the listener callbacks below
                // read adData rather than the ad parameter.
                adData = ad;
                if (imageView != null) {
                    imageView.setVisibility(GONE);
                }

                if (mediaView != null) {
                    mediaView.setVisibility(VISIBLE);
                }

                ad.bindView(mediaView, videoFullScreen);
                // Without autoplay this method starts nothing, and resume only plays after pause
                // has set resumePending.
                if (this.autoPlay) { // 自动播放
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
                        // Posted on every start, so a replay posts countdownRunnable again; the
                        // captured volumeOn value is also reapplied each time playback begins.
                        if (countdownHandler != null) {
                            countdownHandler.post(countdownRunnable);
                        }

                        if (listener != null) {
                            listener.onPlayStart();
                        }

                        adData.setVolumeOn(volumeOn);
                    }

                    @Override
                    public void onVideoPause() {
                        if (listener != null) {
                            listener.onPlayStop();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // finishPlay runs before the listener is told of completion, and the error
                        // path below keeps the same order.
                        finishPlay();
                        if (listener != null) {
                            listener.onPlayComplete();
                        }
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        Log.i(tag, String.format("onVideoError, errorCode: %d, errorMsg: %s", adError.getErrorCode(),
                                adError.getErrorMsg()));

                        finishPlay();

                        if (listener != null) {
                            // The SDK error is copied into ADError with the same code and message,
                            // so the listener receives ADError rather than the SDK's AdError.
                            listener.onPlayError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                        }

                        // After an error the close button is shown at once, whatever closeDelay
                        // was set to.
                        if (closeButton != null) {
                            closeButton.setVisibility(VISIBLE);
                        }

                    }

                    @Override
                    public void onVideoReady(long duration) {
                        AdLog.debug(tag, "onVideoReady, videoDuration = " + duration);
                        // The duration is stored and, when closeDelay is -1, passed straight to
                        // postDelayed, which reads it as milliseconds: a reported 15000 shows the
                        // close button 15 seconds after this callback. The description badge is
                        // first revealed here.
                        videoDuration = duration;
                        if (descView != null) {
                            descView.setVisibility(View.VISIBLE);
                        }

                        if (closeDelay == -1 && closeButton != null) {
                            closeButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (closeButton != null) {
                                        closeButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, videoDuration);
                        }
                    }

                    @Override
                    public void onFullScreenChanged(boolean inFullScreen) {
                        Log.i(tag, "onFullScreenChanged, inFullScreen = " + inFullScreen);
                        if (adData != null) {
                            // Volume is reapplied after each full-screen switch from the same
                            // captured volumeOn flag.
                            adData.setVolumeOn(volumeOn);
                        }
                    }
                });
            }
        }
    }

    /**
     * Plays only when all three conditions hold, then clears resumePending so repeated resume
     * calls play at most once per pause.
     */
    @Override
    public void resume() {
        if (adData != null && adData.isVideoAD() && resumePending) {
            adData.play();
            resumePending = false;
        }
    }

    /**
     * Loads the URL into the view whose id resolves from n2_t2_img2, with AQuery's memory cache
     * off and file cache on; a failure is printed and the image is left unchanged.
     */
    @Override
    public void setBigImage(String s) {
        try {
            ((AQuery) query.find(getResourceId("n2_t2_img2"))).image(s, false, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImages(List<String> list) {}

    /**
     * Same image slot as setBigImage, but the callback sets the bitmap only while the view is
     * VISIBLE, so a download finishing after bindAd has hidden the image for a video is dropped.
     * The two zeros request no target width and no fallback image.
     */
    @Override
    public void setMediaImage(String s) {
        try {
            ((AQuery) query.find(getResourceId("n2_t2_img2"))).image(s, false, true, 0, 0, new BitmapAjaxCallback() {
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

    /**
     * Does nothing while mediaView is null. Landscape saves the current params as original the
     * first time and gives both views centred match-parent params; portrait restores the original
     * params, defaulting to match-parent width and wrap-content height if never captured. The
     * first call fills the slots: landscape then portrait restores the params from initViews,
     * while portrait first stores the current params in the full slot, and a later landscape call
     * reuses those instead of creating match-parent ones.
     */
    @Override
    public void setMediaViewLayoutParams(int orientation) {
        if (mediaView != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                if (mediaViewOriginalParams == null) {
                    mediaViewOriginalParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
                }

                if (mediaViewFullParams == null) {
                    mediaViewFullParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    mediaViewFullParams.gravity = Gravity.CENTER;
                }

                mediaView.setLayoutParams(mediaViewFullParams);

                if (imageViewOriginalParams == null) {
                    imageViewOriginalParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                }

                if (imageViewFullParams == null) {
                    imageViewFullParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    imageViewFullParams.gravity = Gravity.CENTER;
                }

                imageView.setLayoutParams(imageViewFullParams);
            } else { // 竖屏
                if (mediaViewFullParams == null) {
                    mediaViewFullParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
                }

                if (mediaViewOriginalParams == null) {
                    mediaViewOriginalParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }

                mediaView.setLayoutParams(mediaViewOriginalParams);



                if (imageViewFullParams == null) {
                    imageViewFullParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                }

                if (imageViewOriginalParams == null) {
                    imageViewOriginalParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }

                imageView.setLayoutParams(imageViewOriginalParams);
            }
        }
    }


    /**
     * The value is in seconds: 0 shows the close button at once and a positive value schedules it,
     * so 3 becomes a 3000 ms delay. Negative values only set closeDelay; -1 leaves the reveal to
     * onVideoReady, and other negatives show nothing from here. closeDelay is stored even when
     * closeButton is null.
     */
    @Override
    public void setDelayShowClosed(int i) {
        closeDelay = i;
        if (closeButton != null) {
            if (closeDelay == 0) {
                closeButton.setVisibility(VISIBLE);
            } else if (i > 0) {
                closeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (closeButton != null) {
                            closeButton.setVisibility(VISIBLE);
                        }
                    }
                }, i * 1000);
            }
        }
    }

    /**
     * Children are added in drawing order, later ones on top: media view, image, description
     * badge, close button, so the image covers the video until bindAd hides it. Every id is looked
     * up by name and may throw the declared exceptions; query is assigned last, so a failed lookup
     * exits before this method sets it.
     */
    private void initViews() throws IllegalAccessException, NoSuchFieldException {

        mediaView = new MediaView(getContext());
        mediaView.setId(getResourceId("n2_t2_gdt_media"));
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(mediaView, p);
        mediaView.setVisibility(GONE);


        imageView = new ImageView(getContext());
        imageView.setId(getResourceId("n2_t2_img2"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams p0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(imageView, p0);

        descView = new TextView(getContext());
        descView.setId(getResourceId("n2_t2_desc"));
        descView.setTextColor(Color.WHITE);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        descView.setGravity(Gravity.CENTER);
        // Badge padding is 6 dp left and right and 3 dp top and bottom, converted for the current
        // screen density.
        descView.setPadding(dipToPx(getContext(), 6), dipToPx(getContext(), 3), dipToPx(getContext(), 6), dipToPx(getContext(), 3));
        FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int margin = dipToPx(getContext(), 5);
        p3.setMargins(margin, margin, margin, margin);
        p3.gravity = Gravity.TOP | Gravity.LEFT;
        // setBackground exists from API 16; older devices get the deprecated setBackgroundDrawable
        // with the same drawable.
        if (SDK_INT >= JELLY_BEAN) {
            descView.setBackground(getRoundDrawable());
        } else {
            descView.setBackgroundDrawable(getRoundDrawable());
        }
        // The badge appears only once a video reports ready.
        descView.setVisibility(GONE);
        addView(descView, p3);

        closeButton = new TextView(getContext()); // 关闭按钮
        closeButton.setId(getResourceId("n2_t2_btn"));
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeButton.setText("╳");
        closeButton.setGravity(Gravity.CENTER);
        if (SDK_INT >= JELLY_BEAN) {
            closeButton.setBackground(getDrawable());
        } else {
            closeButton.setBackgroundDrawable(getDrawable());
        }

        // A 28 dp square pinned to the top right corner.
        int hd = dipToPx(getContext(), 28);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(hd, hd);
        p1.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(closeButton, p1);
        // Hidden until setDelayShowClosed, onVideoReady with closeDelay -1, or a video error
        // reveals it.
        closeButton.setVisibility(GONE);

        query = new AQuery(this);
    }

}
