/*
 * Builds and runs one HTTP request on HttpURLConnection. Builder collects the URL, the method, a
 * body, and parameter and header pairs; create or createWithCallback turn it into a request. send
 * runs synchronously: a POST writes its form parameters and then the raw body to the output
 * stream, any other method gets its parameters appended to the query string, and the reply becomes
 * an HttpResponse. execute instead hands the request to HttpTask, which calls send on a background
 * thread and reports to the callback. The connection field is set only while send runs.
 */
package com.calvoria.ij.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * http client.
 */

public class HttpRequest {
    private static final int CONNECT_TIMEOUT = 10000;//10秒
    private static final int READ_TIMEOUT = 20000;//20秒
    /**
     * Null when the request was made with create, in which case HttpTask reports to no one.
     */
    private HttpCallback callback;
    private static final String CHARSET = "UTF-8";
    /**
     * Pairs are stored flat: each even index holds a key and the next index its value. addParam
     * and addHeader always add both, which the loops stepping by two depend on.
     */
    private List<String> params;
    private String url;
    private String body;
    private HttpURLConnection connection;
    private HttpMethod method;
    private List<String> headers;


    /**
     * Keeps the builder's own list objects, so pairs added to the builder after creation also
     * appear in this request.
     */
    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.params = builder.params;
        this.headers = builder.headers;
        this.method = builder.method;
        this.body = builder.body;
    }

    public static HttpRequest create(Builder builder) {
        return HttpRequest.createWithCallback(builder, null);
    }

    public static HttpRequest createWithCallback(Builder builder, HttpCallback callback) {
        HttpRequest request = new HttpRequest(builder);
        request.callback = callback;
        return request;
    }

    private HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        // 4xx/5xx的响应体在错误流中，无响应体时为null
        InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // The body is read completely before disconnect closes the connection; when there is no
        // stream, the body becomes an empty string instead of null.
        HttpResponse response = new HttpResponse.Builder().setCode(connection.getResponseCode())
                .setMessage(connection.getResponseMessage())
                .setRequestMethod(connection.getRequestMethod())
                .setContentType(connection.getContentType())
                .setLength(connection.getContentLength())
                .setResponseBody(is == null ? "" : readStream(is))
                .build();
        connection.disconnect();
        return response;
    }

    /**
     * Reads line by line and appends CRLF after each line, so "a\nb" becomes "a\r\nb\r\n". Closing
     * the reader in finally also closes the stream under it.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
        } finally {
            br.close();
        }
        return sb.toString();
    }

    private void openGet() throws IOException {
        // GET, and any method other than POST, goes through here, with the parameters carried in
        // the query string.
        URL u = new URL(buildUrl(this.url));
        connection = (HttpURLConnection) u.openConnection();
        connection.setRequestMethod(String.valueOf(this.method));
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        applyHeaders();
        connection.connect();
    }

    /**
     * Appends "?" and then "key=value&" for each pair, and finally drops the last character. With
     * url u and params [a,1,b,2] the result is u?a=1&b=2; with no params the dropped character is
     * the "?", leaving u unchanged. Keys and values are inserted as given, without encoding.
     */
    private String buildUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?");
        for (int i = 0; i < params.size(); i += 2) {
            sb.append(params.get(i)).append("=").append(params.get(i + 1)).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void openPost() throws IOException {
        URL u = new URL(this.url);
        connection = (HttpURLConnection) u.openConnection();
        connection.setRequestMethod(String.valueOf(this.method));
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        applyHeaders();
        connection.connect();
        sendBody();
    }

    private void sendBody() throws IOException {
        // Parameters are written first and the raw body second, to the same output stream, so when
        // both are set they arrive joined with nothing in between.
        writeParams();
        writeRawBody();
    }

    private void writeParams() throws IOException {
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < params.size(); i += 2) {
                sb.append(params.get(i)).append("=").append(params.get(i + 1)).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            connection.getOutputStream().write(sb.toString().getBytes(CHARSET));
        }
    }

    private void writeRawBody() throws IOException {
        if (body != null && !body.isEmpty()) {
            connection.getOutputStream().write(body.getBytes(CHARSET));
        }
    }

    private void applyHeaders() {
        if (headers != null && headers.size() > 0) {
            for (int i = 0; i < headers.size(); i += 2) {
                connection.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
        }
    }

    public void execute()
    {
        // Returns at once; the request runs later inside HttpTask, and the result reaches the
        // callback on the main thread.
        new HttpTask(this,connection,this.callback).execute();
    }

    /**
     * Blocks the calling thread, so on Android it must not run on the main thread, where network
     * access throws NetworkOnMainThreadException.
     */
    public HttpResponse send() throws IOException {
        // this blocks until the request is complete
        try {
            // Only POST takes the output-stream path; every other method, including the default
            // GET, goes through openGet.
            if (this.method == HttpMethod.POST) {
                openPost();
            } else {
                openGet();
            }
            return readResponse(connection);
        } catch (IOException e) {
            // 失败时也断开已打开的连接
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
    }


    public static class Builder {
        private String url;
        /**
         * A new builder starts with empty pair lists, GET as the method and no body; the URL must
         * be set through setUrl.
         */
        private List<String> params = new ArrayList<>();
        private List<String> headers = new ArrayList<>();
        private HttpMethod method = HttpMethod.GET;
        private String body;

        public Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {//url不得为空.
            if (url == null || url.isEmpty())
                throw new IllegalArgumentException("url can not be null or empty");
            this.url = url;
            return this;
        }

        public Builder addParam(String key, String value) {
            this.params.add(key);
            this.params.add(value);
            return this;
        }


        /**
         * build and HttpRequest.create both give a request without a callback; only
         * createWithCallback sets one.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.headers.add(key);
            this.headers.add(value);
            return this;
        }

    }

}
