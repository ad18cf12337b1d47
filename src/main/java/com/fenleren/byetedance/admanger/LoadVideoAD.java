/*
 * An AIR extension function that starts loading a horizontal rewarded video for the code id given
 * as its first argument, through the single shared VideoAD; errors are only logged and null is
 * returned.
 */
package com.fenleren.byetedance.admanger;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.bytedance.sdk.openadsdk.TTAdConstant;

public class LoadVideoAD implements FREFunction {

  @Override
  public FREObject call(FREContext freContext, FREObject[] freObjects) {
    try{
      if (freObjects.length < 1){
        throw new Exception("LoadVideoAD：参数不足");
      }
      Log.d(MainExtension.TagDebug, "LoadVideoAD called");

      // Loading is asynchronous: readiness reaches ActionScript later as an onRewardVideoAdLoad
      // status event.
      VideoAD.GetInstance(freContext).Load(freObjects[0].getAsString(),TTAdConstant.HORIZONTAL);

    }catch (Exception e){
      Log.d(MainExtension.TagDebug, e.getMessage());
    }
    return null;
  }
}
