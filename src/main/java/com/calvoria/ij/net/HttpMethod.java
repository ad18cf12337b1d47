package com.calvoria.ij.net;

/**
 * 请求方式，名称即HTTP动词.
 */
public enum HttpMethod {
    /**
     * No other verbs are supported.
     */
    GET, POST
}
