/*
 * An AIR extension function that plays the rewarded video already loaded by the shared VideoAD;
 * nothing plays if no ad is loaded, and errors are only logged.
 */
package com.fenleren.byetedance.admanger;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowVideoAD implements FREFunction {
  @Override
  public FREObject call(FREContext freContext, FREObject[] freObjects) {
    try {

        Log.d(MainExtension.TagDebug, "ShowVideoAD");
        VideoAD.GetInstance(freContext).Show();

    } catch (Exception e) {
      Log.d(MainExtension.TagDebug, e.getMessage());
    }

    return null;
  }
}
