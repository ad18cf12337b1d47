package com.qq.e.ads.nativ;

/**
 * Test helper: stand-in native ads of a chosen pattern type, as the SDK's NativeAD loader (which
 * the tree never calls, so the stand-in has none) hands them to an app.
 */
public class StandInAds {

    public static NativeADDataRef ad(String posId, int number, int patternType) {
        // Each call makes a new ad; the three arguments go to the constructor unchanged.
        return new NativeADDataRef(posId, number, patternType);
    }
}
