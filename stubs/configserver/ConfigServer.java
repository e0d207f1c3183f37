// Stand-in for the app's config server: a small HTTP server answering
//   GET /api/queryConfigByKey?key=<key>
// with {"code":200, "obj":{...}, "closeAd":..., "vacation":...} taken from the key's entry in a JSON keys file
// (top-level object: key -> {"obj":{...}, "closeAd":n, "vacation":n}), or {"code":404, ...} for an unknown key.
// Command line: ConfigServer [port (default 8765, 0 = any free port)] [keys file (default stubs/configserver/keys.json)].
package configserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class ConfigServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_KEYS = "stubs/configserver/keys.json";
    public static final String PATH = "/api/queryConfigByKey";

    private ConfigServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File keys = new File(args.length > 1 ? args[1] : DEFAULT_KEYS);
        HttpServer server = start(port, keys);
        System.out.println("Config server on http://127.0.0.1:" + server.getAddress().getPort() + "/ (keys: "
                + keys.getAbsolutePath() + "); stop with Ctrl+C");
    }

    /**
     * Reads the keys file and starts serving on the loopback address (port 0 picks a free port; the chosen one is
     * server.getAddress().getPort()). Stop it with server.stop(0).
     */
    public static HttpServer start(int port, File keys) throws IOException {
        Map<String, JsonObject> entries;
        try (Reader reader = Files.newBufferedReader(keys.toPath(), StandardCharsets.UTF_8)) {
            entries = new Gson().fromJson(reader, new TypeToken<Map<String, JsonObject>>() { }.getType());
        }
        if (entries == null) {
            throw new IOException("no entries in " + keys);
        }
        final Map<String, JsonObject> table = entries;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                String key = queryParam(exchange, "key");
                JsonObject answer;
                if (key == null || key.isEmpty()) {
                    answer = failure(400, "missing key");
                } else if (table.containsKey(key)) {
                    answer = new JsonObject();
                    answer.addProperty("code", 200);
                    for (Map.Entry<String, JsonElement> e : table.get(key).entrySet()) {
                        answer.add(e.getKey(), e.getValue());
                    }
                } else {
                    answer = failure(404, "unknown key: " + key);
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("closeAd", 0);
        answer.addProperty("vacation", 0);
        return answer;
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (k.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
