/*
 * Sets up the shared TTAdManager from TTAdManagerFactory with an app id and name, and hands that
 * same manager back to callers. Init should run before GetInstance is used to create ad natives or
 * to ask for permissions, which is the order InitADManage uses.
 */
package com.fenleren.byetedance.admanger;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

public class AdManagerHolder {

  public static void Init(Context context, String appId, String appName) {
    TTAdManager adManager = TTAdManagerFactory.getInstance(context);
    // Debug mode is switched on, and direct downloads are allowed only on Wi-Fi and 3G network
    // states.
    adManager.setAppId(appId)
            .isUseTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .setName(appName)
            .setAllowShowNotifiFromSDK(false) //是否允许sdk展示通知栏提示
            .openDebugMode()
            .setDirectDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI,TTAdConstant.NETWORK_STATE_3G); //允许直接下载的网络状态集合

  }

  public static TTAdManager GetInstance(Context context) {
    return TTAdManagerFactory.getInstance(context);
  }


}
