package com.calvoria.ij.h;

/**
 * 横幅在窗口中的位置.
 */
public enum BannerPosition {
    /**
     * Only these two edges can be chosen; there is no other placement.
     */
    TOP, BOTTOM
}
