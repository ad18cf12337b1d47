package com.calvoria.ij.h;

/**
 * 激励视频、激励幕后视频广告监听.
 */
public interface ADRewardListener {
    /**
     * Shared by AReward and ARewardNative through their listener fields.
     */
    void onSuccess();

    void onReward();

    void onError(ADError error);

    void onClose();
}
