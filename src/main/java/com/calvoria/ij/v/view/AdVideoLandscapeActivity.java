package com.calvoria.ij.v.view;

/**
 * 激励幕后视频横屏播放页面：与AdVideoActivity相同，横屏由清单指定.
 */
public class AdVideoLandscapeActivity extends AdVideoActivity {
}
