package com.qq.e.ads.nativ;

/**
 * Stand-in for the platform-1 ad SDK's (com.qq.e) ad size in dp; the callers compare the two
 * special values literally too (-1 full width, -2 automatic height). Only the width is read.
 */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;

    public ADSize(int width, int height) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
