package com.calvoria.ij.v.view;

import android.graphics.Bitmap;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

/**
 * <p>原生贴片模板：填入广告素材并控制视频播放</p>
 */
public interface AdNativePaster {
    void bindAd(NativeMediaADData ad, boolean autoPlay, boolean volumeOn, boolean videoFullScreen);

    void pause();

    void resume();

    void setBigImage(String url);

    void setImages(List<String> urls);

    void setLogoImage(Bitmap bitmap);

    void setLogoImage(String url);

    void setMediaImage(String url);

    void setText(String text);

    void setTitle(String title);
}
