package com.calvoria.ij.v.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 激励幕后视频横屏播放页面（占位，尚未实现播放）.
 */
public class AdVideoLandscapeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
