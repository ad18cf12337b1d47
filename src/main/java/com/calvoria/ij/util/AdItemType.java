package com.calvoria.ij.util;

/**
 * 列表条目类型：广告或数据.
 */
public enum AdItemType {
    TYPE_AD, TYPE_DATA
}
