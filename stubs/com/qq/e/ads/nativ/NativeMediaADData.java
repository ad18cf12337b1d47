package com.qq.e.ads.nativ;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.constants.AdPatternType;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) data of one native video ad. Its video has no
 * length: preLoadVideo answers onADVideoLoaded; bindView fills the MediaView with a solid view
 * with the word "AD"; play answers onVideoStart, then onVideoComplete; stop while playing answers
 * onVideoPause. Exposure and clicks answer the loader's onADExposure and onADClicked. It is never
 * an app download. Callbacks are posted to the main looper.
 */
public class NativeMediaADData extends NativeADDataRef {

    private final NativeMediaAD.NativeMediaADListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaListener mediaListener;

    private boolean videoLoaded;

    private boolean playing;

    NativeMediaADData(String posId, int number, NativeMediaAD.NativeMediaADListener listener) {
        super(posId, number, AdPatternType.NATIVE_VIDEO);
        this.listener = listener;
    }

    @Override
    public void onExposured(View view) {
        handler.post(() -> listener.onADExposure(this));
    }

    @Override
    public void onClicked(View view) {
        handler.post(() -> listener.onADClicked(this));
    }

    public boolean isVideoAD() {
        return getAdPatternType() == AdPatternType.NATIVE_VIDEO;
    }

    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public void preLoadVideo() {
        handler.post(() -> {
            videoLoaded = true;
            listener.onADVideoLoaded(this);
        });
    }

    public boolean isVideoLoaded() {
        return videoLoaded;
    }

    public void bindView(MediaView mediaView, boolean fullScreen) {
        TextView ad = new TextView(mediaView.getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        ad.setOnClickListener(v -> onClicked(v));
        mediaView.removeAllViews();
        mediaView.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** The stand-in's video has no sound, so this is accepted and not kept. */
    public void setVolumeOn(boolean volumeOn) {
    }

    public void play() {
        if (playing) {
            return;
        }
        playing = true;
        handler.post(() -> {
            if (mediaListener != null) {
                mediaListener.onVideoStart();
            }
        });
        handler.post(() -> {
            if (playing) {
                playing = false;
                if (mediaListener != null) {
                    mediaListener.onVideoComplete();
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (playing) {
            playing = false;
            handler.post(() -> {
                if (mediaListener != null) {
                    mediaListener.onVideoPause();
                }
            });
        }
    }

    /** The stand-in plays nothing by itself as the list scrolls. */
    public void onScroll(int position, View view) {
    }

    public void destroy() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }
}
