/*
 * Runs one HttpRequest on an AsyncTask. doInBackground calls send off the main thread and keeps
 * any IOException. onPostExecute then passes the outcome to the callback on the main thread:
 * onComplete for a response, onError otherwise.
 */
package com.calvoria.ij.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpTask extends AsyncTask<Void, Void, HttpResponse> {
    private HttpRequest request;
    private  HttpURLConnection connection;
    private  HttpCallback callback;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    private  Exception  exception;

    public HttpTask (HttpRequest request,HttpURLConnection connection,HttpCallback callback)
    {
        this.connection = connection;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        HttpResponse response = null;
        try {
            // With a null request, the response stays null and the callback receives the generic
            // "UnKnown Exception" error.
            if(this.request!=null)
                response = this.request.send();
        } catch (IOException ex) {
            if (connection != null) {
                connection.disconnect();
            }
            exception = ex;
        }
        return response;
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse){
       super.onPostExecute(httpResponse);
        // A null response means send did not return one; the stored IOException is passed on when
        // present, otherwise a generic exception is.
        if(httpResponse == null)
        {
            if(callback!=null){
                if( exception!=null)
                    callback.onError(exception);
                else
                    callback.onError(new Exception("UnKnown Exception"));
            }
        }
        else {
            if (callback != null) {//回调
                callback.onComplete(httpResponse);
            }
        }
    }
}
