/*
 * Exposes an Adobe AIR native-extension function that asks for phone-state and external-storage
 * permissions. On API 23 and later it checks both and, unless both are already granted, requests
 * the pair from the extension's activity; on older versions it only logs. Exceptions are logged
 * and printed, and the function always returns null.
 */
package com.zenberix.manager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class RequestPermissions implements FREFunction {

    static final String NAME = "RequestPermissions";

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            Log.w("permission_ane_debug", "开始申请权限============");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CheckAndRequestPermissions(freContext);
            }else {
                Log.w("permission_ane_debug", "无需申请权限============");
            }
        }catch (Exception e){
            if (e.getMessage() != null){
                Log.w("permission_ane_debug", e.getMessage());
            }
            e.printStackTrace();
        }

        return null;
    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private void CheckAndRequestPermissions(FREContext context) {
        // Both must be granted to skip the request; if either is missing, the whole array is
        // requested again.
        if (HasPermission(context, Manifest.permission.READ_PHONE_STATE) && HasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.w("permission_ane_debug", "获取到了权限============");
        }else{
            // The request is asynchronous and uses code 1001, so call returns before the user
            // answers.
            ActivityCompat.requestPermissions(context.getActivity(),
                    PERMISSIONS,
                    1001);
        }
    }

    private boolean HasPermission(FREContext context,String permission) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context.getActivity(), permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

}
