/*
 * Stand-in for the servers the app talks to and that can't be had here, all on one loopback
 * HttpServer:
 * - the JDX backend: POST /jdx-qa-service/... (InspectionService), answering the BaseModel envelope
 *   {code, resultMessage, data}; official-inspection answers its raw body {imei|sn, model, map}
 *   with code and resultMessage beside it;
 * - the in-store box: POST /jdx-inspection/request.jdx relays a BoxCommunicateReq {path, method,
 *   data} to the backend service and answers BaseModel<JsonElement>; GET /request is its probe
 *   (200 while the box runs, see setBoxRunning);
 * - the internet probe: GET / answers 200.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final InspectionService service;
    private volatile boolean boxRunning = true;

    private BackendStub(int port, Path dataDir) throws IOException {
        service = new InspectionService(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/jdx-qa-service/", this::backend);
        server.createContext("/jdx-inspection/request.jdx", this::box);
        server.createContext("/request", this::boxProbe);
        server.createContext("/", this::internetProbe);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data of stubs/backend/data (or -Dstubs.backend.data). */
    public static BackendStub start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("stubs.backend.data", "stubs/backend/data")));
    }

    public static BackendStub start(int port, Path dataDir) throws IOException {
        return new BackendStub(port, dataDir.toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The backend base URL (Retrofit base URL), ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String boxUrl() {
        return url() + "jdx-inspection/request.jdx";
    }

    public String boxProbeUrl() {
        return url() + "request";
    }

    public String internetProbeUrl() {
        return url();
    }

    /** Switches the box off (probe and relay answer 503) or on again; the backend keeps running. */
    public void setBoxRunning(boolean running) {
        boxRunning = running;
    }

    /** The reports kept so far: created ({kind: create, reportNo, createReport, appCodes}) and received ({kind: receive, report}). */
    public List<JsonObject> reports() {
        return service.reports();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void backend(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!InspectionService.serves(path)) {
            send(exchange, 404, "text/plain", "no such path: " + path);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        InspectionService.Reply reply = service.handle(path, body(exchange));
        JsonObject out = envelope(reply);
        if (path.equals(InspectionService.OFFICIAL_INSPECTION)) {
            // raw body: the record's fields stand at the top level, beside code and resultMessage
            out.remove("data");
            if (reply.data != null) {
                for (Map.Entry<String, JsonElement> e : reply.data.getAsJsonObject().entrySet()) out.add(e.getKey(), e.getValue());
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(out));
    }

    private void box(HttpExchange exchange) throws IOException {
        if (!boxRunning) {
            send(exchange, 503, "text/plain", "box not running");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        InspectionService.Reply reply;
        try {
            JsonObject req = JsonParser.parseString(body(exchange)).getAsJsonObject();
            String path = req.get("path").getAsString().replaceFirst("^/+", "");
            JsonElement data = req.get("data");
            if (!"POST".equalsIgnoreCase(req.get("method").getAsString())) {
                reply = new InspectionService.Reply(405, "盒子只转发 POST 请求", null);
            } else if (!InspectionService.serves(path)) {
                reply = new InspectionService.Reply(404, "盒子无法转发 " + path, null);
            } else {
                // data is the request body: a JSON tree, or its text as a JSON string
                String relayed = data == null || data.isJsonNull() ? "{}"
                        : data.isJsonPrimitive() && data.getAsJsonPrimitive().isString() ? data.getAsString() : data.toString();
                reply = service.handle(path, relayed);
            }
        } catch (RuntimeException e) {
            reply = new InspectionService.Reply(InspectionService.BAD_REQUEST, "不是 BoxCommunicateReq: " + e.getMessage(), null);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope(reply)));
    }

    private void boxProbe(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/request")) {
            send(exchange, 404, "text/plain", "not found");
        } else if (boxRunning) {
            send(exchange, 200, "text/plain", "box running");
        } else {
            send(exchange, 503, "text/plain", "box not running");
        }
    }

    private void internetProbe(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/")) {
            send(exchange, 200, "text/plain", "ok");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static JsonObject envelope(InspectionService.Reply reply) {
        JsonObject out = new JsonObject();
        out.addProperty("code", reply.code);
        out.addProperty("resultMessage", reply.message);
        out.add("data", reply.data);
        return out;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Manual run: [port (default 8088)] [data dir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        BackendStub stub = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("backend base URL  " + stub.url());
        System.out.println("box URL           " + stub.boxUrl());
        System.out.println("box probe URL     " + stub.boxProbeUrl());
        System.out.println("internet probe    " + stub.internetProbeUrl());
    }
}
