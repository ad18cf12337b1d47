/*
 * Holds the immutable result of one HTTP call: HttpRequest.readResponse fills it through its
 * Builder, and callers read it through the getters. isSuccess counts any 2xx status as success.
 */
package com.calvoria.ij.net;

public class HttpResponse {
    private final  int code; // 200,404,等
    private final  String message; //错误文本信息
    private final  String requestMethod;//请求方式
    private final  String contentType;//返回头类型
    /**
     * Comes from getContentLength, which is -1 when the server sent no length; it is not measured
     * from responseBody.
     */
    private final  int length;//返回的结果长度
    /**
     * Never null when the response comes from HttpRequest, which substitutes an empty string when
     * there is no stream.
     */
    private final  String responseBody;//response body

    public HttpResponse(Builder builder){
        this.code = builder.code;
        this.message = builder.message;
        this.requestMethod = builder.requestMethod;
        this.contentType = builder.contentType;
        this.length = builder.length;
        this.responseBody = builder.responseBody;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getRequestMethod() {
        return this.requestMethod;
    }

    public String getContentType() {
        return this.contentType;
    }

    public int getLength() {
        return length;
    }

    /**
     * Codes 200 through 299 count as success: 204 gives true, while 304, 404 and an unset code of
     * 0 give false.
     */
    public boolean isSuccess(){
        return this.code >= 200 && this.code < 300;
    }

    public String getResponseBody(){return this.responseBody; }

    public static class Builder {
        /**
         * Fields left unset keep Java defaults: 0 for code and length, null for the strings.
         */
        private int code;
        private String message;
        private String requestMethod;
        private String contentType;
        private int length;
        private String responseBody;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public Builder setLength(int length) {
            this.length = length;
            return this;
        }

        public Builder setRequestMethod(String requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setResponseBody(String responseBody) {
            this.responseBody = responseBody;
            return this;
        }
    }
}
