package com.qq.e.ads.cfg;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) multi-process switch: holds the flag.
 */
public class MultiProcessFlag {

    private static boolean multiProcess;

    public static boolean isMultiProcess() {
        return multiProcess;
    }

    public static void setMultiProcess(boolean multiProcess) {
        MultiProcessFlag.multiProcess = multiProcess;
    }
}
