package com.qq.e.comm.constants;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) ad pattern types.
 */
public class AdPatternType {
    public static final int NATIVE_2IMAGE_2TEXT = 1;
    public static final int NATIVE_VIDEO = 2;
    public static final int NATIVE_3IMAGE = 3;
    public static final int NATIVE_1IMAGE_2TEXT = 4;
}
