/*
 * An AIR extension function that configures the ad manager from two string arguments and then asks
 * the SDK to request any permissions it needs from the current activity. It always returns null to
 * the ActionScript side.
 */
package com.fenleren.byetedance.admanger;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitADManage implements FREFunction {

  @Override
  public FREObject call(FREContext freContext, FREObject[] freObjects) {
    // Expects app ID then app name; on error only the exception is logged and null returned.
    try{
      if (freObjects.length < 2){
        throw new Exception("InitADManage 参数不足");
      }
      Log.d(MainExtension.TagDebug, "InitADManage called");
      // Init must come first, because the permission request on the next line goes through the
      // manager configured here; only that request needs the activity itself.
      AdManagerHolder.Init(freContext.getActivity().getApplicationContext(),freObjects[0].getAsString(),freObjects[1].getAsString());
      AdManagerHolder.GetInstance(freContext.getActivity().getApplicationContext())
              .requestPermissionIfNecessary(freContext.getActivity());

    } catch (Exception e) {
      Log.d(MainExtension.TagDebug, String.valueOf(e));
    }
    return null;
  }
}
