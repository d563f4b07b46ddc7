package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the SDK's servers, on loopback (JDK HttpServer): the A/B config server, which
 * answers GET .../&lt;name&gt; with the file &lt;name&gt; of its folder (cg.json, cg_test.json), 404
 * when absent; and the purchase-verification (billing) server, which answers POST /pay/verify
 * with {"code", "paid", "productId", "orderType", "msg"} read from the posted payload: always
 * unpaid here (only a test's own subclass answers paid). Not a real billing service.
 */
public class StandInServer {
    public static final String PAY_PATH = "/pay/verify";
    private final HttpServer server;
    private final File folder;

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serveFile);
        server.createContext(PAY_PATH, this::verify);
    }

    /** Whether the posted purchase is paid: never, for this stand-in. */
    protected boolean isPaid(JsonObject payload) {
        return false;
    }

    public void start() {
        server.start();
        AdNetworks.log("StandInServer started on port " + server.getAddress().getPort() + ", folder " + folder);
    }

    public void stop() {
        server.stop(0);
        AdNetworks.log("StandInServer stopped");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        AdNetworks.log("StandInServer GET " + path);
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void verify(HttpExchange exchange) throws IOException {
        JsonObject payload = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        boolean paid = isPaid(payload);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", paid ? 0 : 1);
        answer.addProperty("paid", paid);
        answer.add("productId", payload.get("productId"));
        answer.add("orderType", payload.get("orderType"));
        answer.addProperty("msg", paid ? "paid" : "unpaid");
        AdNetworks.log("StandInServer POST " + PAY_PATH + " " + payload + " -> " + answer);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
