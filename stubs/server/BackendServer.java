/*
 * Stand-in for the app's own backend server (not available here), the one the client in
 * app.vault.network / app.vault.drive talks to. It does the work on this machine: recovery mails go to
 * an outbox (the list below and a JSON-lines file) instead of being sent; vouchers, order reports and
 * drive folders/files are kept per voucher / per account; get_ads serves the house-ad list from ads.json.
 * Standalone: java stubs.server.BackendServer [port (8765, the app's default; 0 = any)] [outbox file].
 * Tests: BackendServer.start(0), point ApiClient.serverUrl at url(), stop() at the end.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    public static final long VOUCHER_MS = 3L * 24 * 3600 * 1000;
    private static final Gson GSON = new Gson();

    /** Mails that would have been sent: to, subject, text. */
    public final List<JsonObject> outbox = Collections.synchronizedList(new ArrayList<>());
    /** account e-mail -> order id -> order. */
    public final Map<String, Map<String, JsonObject>> orders = new ConcurrentHashMap<>();
    /** voucher id -> time of its first check. */
    public final Map<String, Long> voucherStarts = new ConcurrentHashMap<>();
    /** account e-mail -> folder id -> folder, and blob name -> file. */
    public final Map<String, Map<String, JsonObject>> driveFolders = new ConcurrentHashMap<>();
    public final Map<String, Map<String, JsonObject>> driveFiles = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final File dataDir;
    private final File outboxFile;

    public BackendServer(int port, File dataDir, File outboxFile) throws IOException {
        this.dataDir = dataDir;
        this.outboxFile = outboxFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, new File("stubs/server"),
                new File(System.getProperty("java.io.tmpdir"), "vault-outbox.jsonl"));
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File("stubs/server"), new File(args.length > 1 ? args[1] : "vault-outbox.jsonl"));
        System.out.println("backend stand-in at " + server.url() + ", outbox " + server.outboxFile);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        Object reply;
        try {
            reply = route(path, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException | IOException e) {
            status = 400;
            reply = answer(1, e.toString());
        }
        if (reply == null) {
            status = 404;
            reply = answer(1, "not found");
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String[] path, JsonObject in) throws IOException {
        switch (path[0]) {
            case "get_ads": // the house-ad list; {server} in the file is this server's address
                return read("ads.json").replace("{server}", url());
            case "ads": // the house ads' pictures
                return Files.readAllBytes(new File(dataDir, path[1]).toPath());
            case "password":
                return recoveryMail(in);
            case "voucher":
                return voucher(in);
            case "orders":
                return orders(decode(path[1]), in);
            case "drive":
                return drive(decode(path[1]), path[2], in);
            default:
                return null;
        }
    }

    private JsonObject recoveryMail(JsonObject in) throws IOException {
        String email = str(in, "email");
        if (email.isEmpty()) return answer(1, "no recovery e-mail");
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("subject", "Your vault password");
        mail.addProperty("text", "Your password is " + str(in, "password") + " (device " + str(in, "device_id") + ")");
        outbox.add(mail);
        Files.write(outboxFile.toPath(), (mail + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return answer(0, "mail sent to " + email);
    }

    private JsonObject voucher(JsonObject in) {
        String id = str(in, "voucher_id");
        if (id.isEmpty()) return answer(1, "no voucher id");
        long start = voucherStarts.computeIfAbsent(id, k -> System.currentTimeMillis());
        long left = Math.max(0, VOUCHER_MS - (System.currentTimeMillis() - start));
        JsonObject reply = answer(0, "ok");
        reply.addProperty("left_time", left);
        reply.addProperty("total_time", VOUCHER_MS);
        reply.addProperty("expired", left == 0);
        return reply;
    }

    private JsonObject orders(String account, JsonObject in) {
        Map<String, JsonObject> mine = orders.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
        for (JsonElement order : in.getAsJsonArray("order_list")) {
            mine.put(str(order.getAsJsonObject(), "order_id"), order.getAsJsonObject());
        }
        return answer(0, mine.size() + " orders recorded");
    }

    private JsonObject drive(String account, String op, JsonObject in) {
        Map<String, JsonObject> folders = driveFolders.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
        Map<String, JsonObject> files = driveFiles.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
        JsonObject reply = answer(0, "ok");
        switch (op) {
            case "upload":
                put(folders, "folder_id", in.get("folder"));
                put(files, "blob_name", in.get("file"));
                return reply;
            case "sync":
                in.getAsJsonArray("folders").forEach(f -> put(folders, "folder_id", f));
                in.getAsJsonArray("files").forEach(f -> put(files, "blob_name", f));
                JsonArray deleted = new JsonArray();
                for (JsonElement blob : in.getAsJsonArray("deleted_files")) {
                    if (!blob.isJsonNull() && files.remove(blob.getAsString()) != null) deleted.add(blob);
                }
                reply.add("server_deleted_list", deleted);
                return reply;
            case "files":
                reply.add("drive_files", GSON.toJsonTree(files.values()));
                reply.add("drive_folders", GSON.toJsonTree(folders.values()));
                return reply;
            default:
                return null;
        }
    }

    private static void put(Map<String, JsonObject> map, String key, JsonElement item) {
        if (item != null && item.isJsonObject() && !str(item.getAsJsonObject(), key).isEmpty()) {
            map.put(str(item.getAsJsonObject(), key), item.getAsJsonObject());
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The account in a request path, as the app's encryptField wrote it. */
    private static String decode(String field) {
        return new String(Base64.getUrlDecoder().decode(field), StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject answer(int ret, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("message", message);
        return o;
    }
}
