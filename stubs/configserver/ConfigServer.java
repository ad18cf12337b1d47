package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the library's config server (ApiService's base URL), on this machine's loopback.
 * GET V2_Medium and V3_Medium answer the file of that name in the folder named by the MediumCode
 * parameter (folder/MediumCode/V2_Medium.json), 404 for an unknown code. POST Device, Total and
 * Logs bodies are recorded and answered with how many that endpoint has received.
 */
public class ConfigServer {

    private final File folder;

    private final HttpServer server;

    private final Map<String, List<String>> posts = new ConcurrentHashMap<>();

    public ConfigServer(File folder) throws IOException {
        this.folder = folder.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String name : new String[]{"V2_Medium", "V3_Medium"}) {
            server.createContext("/api/" + name, exchange -> serveFile(exchange, name));
        }
        for (String name : new String[]{"Device", "Total", "Logs"}) {
            posts.put(name, Collections.synchronizedList(new ArrayList<>()));
            server.createContext("/api/" + name, exchange -> record(exchange, name));
        }
    }

    public ConfigServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give ApiService (system property ij.api). */
    public String getBaseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + server.getAddress().getPort() + "/api/";
    }

    /** The bodies POSTed to Device, Total or Logs so far, in order. */
    public List<String> posts(String name) {
        synchronized (posts.get(name)) {
            return new ArrayList<>(posts.get(name));
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        String code = param(exchange.getRequestURI().getRawQuery(), "MediumCode");
        File dir = new File(folder, code == null ? "" : code);
        File file = new File(dir, name + ".json");
        if (code == null || code.isEmpty() || !folder.equals(dir.getParentFile()) || !file.isFile()) {
            answer(exchange, 404, "");
            return;
        }
        answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void record(HttpExchange exchange, String name) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> list = posts.get(name);
        int count;
        synchronized (list) {
            list.add(body);
            count = list.size();
        }
        answer(exchange, 200, "{\"Received\":" + count + "}");
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
