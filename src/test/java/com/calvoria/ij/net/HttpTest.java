package com.calvoria.ij.net;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import configserver.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private ConfigServer server;

    private HttpResponse answer;

    private Throwable error;

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onComplete(HttpResponse httpResponse) {
            answer = httpResponse;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }
    };

    @Before
    public void startServer() throws Exception {
        // This is the same stub directory that Example uses. The KainekoDemo answers asserted
        // below come from its files.
        server = new ConfigServer(new File("stubs/configserver/media")).start();
        System.setProperty("ij.api", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("ij.api");
    }

    /** Lets the request's background work finish and its result reach the main looper. */
    private void awaitCallback() throws InterruptedException {
        // This waits at most 1000 rounds of 10 ms, about 10 s, and stops as soon as either
        // callback has fired. The sleep gives the background work time, and the idle delivers the
        // result posted to the main looper. On timeout both fields stay null and the asserts fail.
        for (int i = 0; i < 1000 && answer == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsItsParams() throws Exception {
        HttpResponse response = HttpRequest.create(new HttpRequest.Builder()
                .setUrl(ApiService.getInstance().getBaseUrl() + "V2_Medium").setMethod(HttpMethod.GET)
                .addParam("MediumCode", "KainekoDemo").addParam("serial_no", "s1")).send();
        assertEquals(200, response.getCode());
        assertEquals("GET", response.getRequestMethod());
        // The value is the AppID1 in the stub's KainekoDemo answer, so it proves the MediumCode
        // param was sent.
        assertEquals("5000001", new JSONObject(response.getResponseBody()).getString("AppID1"));
    }

    @Test
    public void anErrorStatusIsAnsweredWithItsCode() throws Exception {
        HttpResponse response = HttpRequest.create(new HttpRequest.Builder()
                .setUrl(ApiService.getInstance().getBaseUrl() + "V2_Medium").addParam("MediumCode", "Unknown")).send();
        // An error status comes back as a normal response with its code; send does not throw.
        assertEquals(404, response.getCode());
        assertFalse(response.isSuccess());
    }

    @Test
    public void postDeviceIsRecordedAndAnswered() throws Exception {
        ApiService.getInstance().postDevice("{\"MediumCode\":\"KainekoDemo\"}", callback);
        awaitCallback();
        assertNull(error);
        assertEquals(200, answer.getCode());
        assertEquals(1, new JSONObject(answer.getResponseBody()).getInt("Received"));
        assertEquals("{\"MediumCode\":\"KainekoDemo\"}", server.posts("Device").get(0));
    }

    @Test
    public void postDeviceToAnUnreachableServerGivesError() throws Exception {
        // The server is stopped before the request so the connection fails. Its recorded posts can
        // still be read afterwards.
        server.stop();
        ApiService.getInstance().postDevice("{}", callback);
        awaitCallback();
        assertNull(answer);
        assertNotNull(error);
        assertTrue(server.posts("Device").isEmpty());
    }
}
