package com.agree.ane;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.velvolor.android.GDTSplashActivity;

/**
 * Opens the splash (GDTSplashActivity) from the AIR side; the splash calls callBack when it leaves,
 * which tells the AIR side with the status event "splashFinish".
 */
public class TestFunction implements FREFunction {

    static final String NAME = "TestFunction";

    /** The context of the last call, to which callBack sends its event. */
    private static FREContext context;

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        // Kept so callBack reaches the context that opened the splash; before any call, callBack
        // does nothing.
        context = freContext;
        Activity activity = freContext.getActivity();
        // Starts the splash over the calling activity and returns no value to the AIR side.
        activity.startActivity(new Intent(activity, GDTSplashActivity.class));
        return null;
    }

    public static void callBack() {
        if (context != null) {
            context.dispatchStatusEventAsync("splashFinish", "status");
        }
    }
}
