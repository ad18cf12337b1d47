package com.calvoria.ij.v.view;

import android.app.Activity;
import android.os.Bundle;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.util.AdParams;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

/**
 * 激励幕后视频播放页面：按extra "key"从ADShow取出广告数据和监听(AdParams)，在MediaView中播放视频，
 * 播放结束时回调onReward、onClose，移除该数据并关闭页面.
 */
public class AdVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String key = getIntent().getStringExtra("key");
        final AdParams params = (AdParams) ADShow.getInstance().gRNM(key);
        NativeMediaADData ad = (NativeMediaADData) params.adData;
        MediaView mediaView = new MediaView(this);
        setContentView(mediaView);
        ad.bindView(mediaView, true);
        ad.setMediaListener(new MediaListener() {
            @Override
            public void onVideoComplete() {
                if (params.listener != null) {
                    params.listener.onReward();
                    params.listener.onClose();
                }
                ADShow.getInstance().rRNM(key);
                finish();
            }

            @Override
            public void onVideoReady(long duration) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoError(AdError error) {
            }

            @Override
            public void onReplayButtonClicked() {
            }

            @Override
            public void onADButtonClicked() {
            }

            @Override
            public void onFullScreenChanged(boolean inFullScreen) {
            }
        });
        ad.play();
    }
}
