/*
 * Stand-in for the app's backend (http://www.vpn-service.example/), which cannot be had here. It
 * serves GET vpn/client/recommend, the one endpoint the app calls, from the data file
 * stubs/backend/servers.json: each machine with its servers, every server entry encoded the way
 * the client decodes it (five letters of "asdfghjik", then Base64 of the entry's JSON). The app
 * reaches it as an HTTP proxy, through the JVM's http.proxyHost and http.proxyPort.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

public final class Backend {
    public static final File DATA = new File("stubs/backend/servers.json");
    private static final String LETTERS = "asdfghjik";
    private final HttpServer server;
    private final Random random = new Random();

    private Backend(HttpServer server) {
        this.server = server;
    }

    /**
     * Serves on 127.0.0.1 at the port the app uses as its HTTP proxy.
     */
    public static Backend start() throws IOException {
        int port = Integer.getInteger("http.proxyPort", 18080);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Backend backend = new Backend(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Serves while a test class runs: {@code @ClassRule public static final Backend.Serving backend = ...}.
     */
    public static class Serving extends ExternalResource {
        private Backend backend;

        @Override
        protected void before() throws IOException {
            backend = start();
        }

        @Override
        protected void after() {
            backend.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code;
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/vpn/client/recommend")) {
            body = recommend().getBytes(StandardCharsets.UTF_8);
            code = 200;
        } else {
            body = "{\"code\":\"1\",\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * {"code":"0","msg":"ok","data":[{"vpsMachine":{...},"datas":["<encoded server>",...]},...]}
     */
    private String recommend() throws IOException {
        JsonArray machines = new JsonParser().parse(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement element : machines) {
            JsonObject machine = element.getAsJsonObject();
            JsonArray datas = new JsonArray();
            for (JsonElement vpn : machine.getAsJsonArray("vpns")) {
                datas.add(encode(vpn.toString()));
            }
            JsonObject item = new JsonObject();
            item.add("vpsMachine", machine.get("vpsMachine"));
            item.add("datas", datas);
            data.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", "0");
        result.addProperty("msg", "ok");
        result.add("data", data);
        return result.toString();
    }

    private String encode(String entry) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return sb.append(Base64.getEncoder().encodeToString(entry.getBytes(StandardCharsets.UTF_8))).toString();
    }
}
