package com.calvoria.ij.h;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import configserver.ConfigServer;

/** For tests that run ADShow against the config-server stand-in. */
public final class ADShowTesting {

    private ADShowTesting() {
    }

    /**
     * Starts the config server on folder and points ApiService at it. ADShow keeps its state in statics
     * for the whole process; it is reset so that each test starts as a new one.
     */
    public static ConfigServer start(File folder) throws Exception {
        set("adEnabled", true);
        set("adTotalFlag", -1);
        set("positionCache", null);
        set("appId", "");
        set("appIdSecondary", "");
        set("copyText", null);
        // MediumCode is public, so it is set directly rather than through reflection.
        ADShow.MediumCode = "";
        ConfigServer server = new ConfigServer(folder).start();
        System.setProperty("ij.api", server.getBaseUrl());
        return server;
    }

    public static void stop(ConfigServer server) {
        server.stop();
        System.clearProperty("ij.api");
    }

    /**
     * Only static fields work here, since the owner passed to set is null.
     */
    static void set(String field, Object value) throws Exception {
        Field f = ADShow.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Writes the config server's two answers for a media code. */
    public static void serve(File folder, String code, String v2, String v3) throws IOException {
        File dir = new File(folder, code);
        // The server looks up each answer under a folder named after the media code, so both files
        // go in that folder.
        dir.mkdirs();
        Files.write(new File(dir, "V2_Medium.json").toPath(), v2.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "V3_Medium.json").toPath(), v3.getBytes(StandardCharsets.UTF_8));
    }
}
