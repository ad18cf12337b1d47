/*
 * Loads and shows rewarded video ads through the bytedance SDK, serving as both the load listener
 * and the playback listener. A single instance, built on the first GetInstance call with that
 * call's FREContext, keeps the latest loaded ad between Load and Show. Load completion and video
 * completion are forwarded to ActionScript as status events, while the other callbacks only log.
 * Show uses up the stored ad, so Load must run again before the next Show can play anything.
 */
package com.fenleren.byetedance.admanger;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class VideoAD implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {


  /**
   * volatile makes the double-checked locking in GetInstance publish a fully built instance to
   * other threads.
   */
  private volatile  static VideoAD instance = null;

  private FREContext ctx;
  private TTAdNative mTTAdNative;
  private TTRewardVideoAd mttRewardVideoAd; //valid ad
  private static final String logTag = "ane_bytedance_videoad";



  /**
   * The context is kept to send status events and to reach the activity in Show; the ad native
   * itself is made from the application context.
   */
  public VideoAD(FREContext context) {
    this.ctx = context;
    TTAdManager ttAdManager = AdManagerHolder.GetInstance(context.getActivity().getApplicationContext());

    mTTAdNative = ttAdManager.createAdNative(context.getActivity().getApplicationContext()) ;

  }

  @Override
  public void onError(int code, String message) {
    Log.d(logTag, "onError:"+message);
  }

  @Override
  public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
    // Any earlier ad that was never shown is replaced, and registering this object routes show,
    // click, close and completion callbacks to the methods above.
    this.mttRewardVideoAd = ad;
    this.mttRewardVideoAd.setRewardAdInteractionListener(this);
    Log.d(logTag, "onRewardVideoAdLoad");
    // The event code is the callback name and the level is "status", the same as in
    // onVideoComplete.
    this.ctx.dispatchStatusEventAsync("onRewardVideoAdLoad","status");
  }

  @Override
  public void onRewardVideoCached() {
    Log.d(logTag, "onRewardVideoCached");
  }

  @Override
  public void onAdShow() {
    Log.d(logTag, "onAdShow");
  }

  @Override
  public void onAdVideoBarClick() {
    Log.d(logTag, "onAdVideoBarClick");
  }

  @Override
  public void onAdClose() {
    Log.d(logTag, "onAdClose");
  }

  @Override
  public void onVideoComplete() {
    Log.d(logTag, "onVideoComplete");
    this.ctx.dispatchStatusEventAsync("onVideoComplete","status");
  }

  @Override
  public void onVideoError() {
    Log.d(logTag, "onVideoError");
  }

  @Override
  public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
    Log.d(logTag, "onRewardVerify");
  }




  /**
   * orientation is passed straight to the SDK; LoadVideoAD asks for TTAdConstant.HORIZONTAL.
   */
  public void Load(String codeId, int orientation){
    // Reward name and amount are fixed here, so the code id and orientation are the only values a
    // caller can choose.
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true) // deep link
            .setImageAcceptedSize(1080, 1920)
            .setRewardName("金币") //奖励的名称
            .setRewardAmount(3)  //奖励的数量
            .setUserID("") //用户id
            .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
            .build();
    //请求广告
    mTTAdNative.loadRewardVideoAd(adSlot, this);
  }

  public void Show(){
    if (mttRewardVideoAd != null) {
      mttRewardVideoAd.showRewardVideoAd(this.ctx.getActivity());
      // Cleared so that a second Show without a new Load does nothing.
      mttRewardVideoAd = null;
    }
  }


  /**
   * Later calls ignore their context argument and keep the one from the first call.
   */
  public static VideoAD GetInstance(FREContext context){
    if (instance == null){
      synchronized (VideoAD.class){
        if (instance == null){
          instance =  new VideoAD(context);
        }
      }
    }

    return instance;
  }
}
