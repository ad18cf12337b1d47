/*
 * Sends JSON POST requests to the Total, Device and Logs endpoints under a configurable base URL,
 * building each with HttpRequest and running it asynchronously through execute. postTotal and
 * reportLogs only log the outcome, while postDevice passes the result to the caller's callback.
 */
package com.calvoria.ij.net;

import android.util.Log;

/**
 * 网络.
 */
public class ApiService {
    private final String baseUrl = "http://api.example:8090/api/";//服务器地址.
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static ApiService instance = new ApiService();
    private final String tag = "ApiService";

    private ApiService() {

    }

    public static ApiService getInstance() {
        return instance;
    }

    /**
     * POST到Total接口.
     */
    public void postTotal(String content) {
        Log.e(tag,"post total:"+content);
        // The URL is the base followed directly by the endpoint name, so a base taken from the
        // system property must end with its own slash.
        HttpRequest.Builder request = new HttpRequest.Builder()
                .setUrl(getBaseUrl() + "Total")
                .setMethod(HttpMethod.POST)
                .addHeader("Content-Type", "application/json; charset=UTF-8").setBody(content);

        HttpRequest.createWithCallback(request, new HttpCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                Log.e(tag, "post total succ:" + httpResponse.getResponseBody());
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(tag, "post total err:" + throwable.getMessage());
            }
        }).execute();
    }

    /**
     * POST到Device接口.
     */
    public void postDevice(String content, HttpCallback callback) {
        HttpRequest.Builder request = new HttpRequest.Builder()
                .setUrl(getBaseUrl() + "Device")
                .setMethod(HttpMethod.POST)
                .addHeader("Content-Type", "application/json; charset=UTF-8").setBody(content);

        // HttpTask runs the callback on the main thread from onPostExecute; a null callback is
        // accepted, and then nothing is called back.
        HttpRequest.createWithCallback(request, callback).execute();
    }

    /**
     * 系统属性ij.api可指向其他服务器，未设置时为默认地址.
     */
    public String getBaseUrl() {
        // The property is read on every call, so setting it later affects the next request that is
        // built.
        return System.getProperty("ij.api", baseUrl);
    }

    /**
     * 上报日志.
     */
    public void reportLogs(String content){
        HttpRequest.Builder request = new HttpRequest.Builder()
                .setUrl(getBaseUrl() + "Logs")
                .setMethod(HttpMethod.POST)
                .addHeader("Content-Type", "application/json; charset=UTF-8").setBody(content);

        HttpRequest.createWithCallback(request, new HttpCallback() {
            @Override
            public void onComplete(HttpResponse httpResponse) {
                Log.d("ApiService","report:"+httpResponse);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("ApiService","report:"+throwable.getMessage());
            }
        }).execute();
    }
}
