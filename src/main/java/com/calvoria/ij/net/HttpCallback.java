package com.calvoria.ij.net;

/**
 * 请求结果回调.
 */
public interface HttpCallback {
    /**
     * Each request ends in either onComplete or onError.
     */
    void onComplete(HttpResponse httpResponse);

    void onError(Throwable throwable);
}
