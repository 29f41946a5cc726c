/*
 * Stand-in for the central service that the app's token, ouvidoria and util clients call, which
 * can't be reached from here: a small HTTP server on localhost, on the JDK's HTTP server and Gson.
 * It issues client-credentials tokens, checks them on every API call, keeps occurrences, their
 * attachments and the mails in memory, and lets tests read that state.
 */
package centralservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CentralServiceStub {

    public static final String TOKEN_TYPE = "Bearer";

    private final Gson gson = new GsonBuilder().create();
    private final HttpServer server;
    private final String rootPath;
    private final AtomicInteger ids = new AtomicInteger();

    /** "Bearer token" to the scope it was issued for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    public final Map<Integer, JsonObject> ocurrences = new ConcurrentHashMap<Integer, JsonObject>();
    /** IdtAnex to the bytes received. */
    public final Map<Integer, byte[]> attachments = new ConcurrentHashMap<Integer, byte[]>();
    public final List<JsonObject> mails = new CopyOnWriteArrayList<JsonObject>();
    /** Path below the root (such as "api/ouvidoria/add-ocurrence") to the error status it answers. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();

    /** Serves under root's path, on root's port of localhost. */
    public CentralServiceStub(URI root) throws IOException {
        rootPath = root.getPath();
        server = HttpServer.create(new InetSocketAddress("localhost", root.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            path = path.startsWith(rootPath) ? path.substring(rootPath.length()) : path;
            if (failures.containsKey(path)) {
                reply(exchange, failures.get(path), null);
                return;
            }
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.equals("connect/token/")) {
                token(exchange);
            } else if (!authorized(exchange, path)) {
                reply(exchange, 401, null);
            } else if (path.equals("api/ouvidoria/ping")) {
                JsonObject ping = new JsonObject();
                ping.addProperty("success", true);
                reply(exchange, 200, ping);
            } else if (path.equals("api/ouvidoria/add-ocurrence")) {
                reply(exchange, 200, addOcurrence(read(exchange)));
            } else if (path.equals("api/ouvidoria/ocurrence")) {
                JsonObject ocr = ocurrences.get(Integer.valueOf(query.get("idtOcr")));
                reply(exchange, ocr == null ? 404 : 200, ocr);
            } else if (path.equals("api/ouvidoria/send-attach")) {
                reply(exchange, sendAttach(exchange, query) ? 200 : 400, null);
            } else if (path.equals("api/util/send-mail")) {
                mails.add(gson.fromJson(new String(read(exchange), StandardCharsets.UTF_8), JsonObject.class));
                reply(exchange, 200, null);
            } else {
                reply(exchange, 404, null);
            }
        } catch (RuntimeException ex) {
            reply(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(read(exchange), StandardCharsets.UTF_8));
        if (!"client_credentials".equals(form.get("grant_type")) || isEmpty(form.get("client_id")) || isEmpty(form.get("client_secret"))) {
            reply(exchange, 400, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(TOKEN_TYPE + " " + token, form.containsKey("scope") ? form.get("scope") : "");
        JsonObject result = new JsonObject();
        result.addProperty("access_token", token);
        result.addProperty("token_type", TOKEN_TYPE);
        reply(exchange, 200, result);
    }

    /** An API call must carry a token issued for that API's scope: "api/ouvidoria/..." needs "ouvidoria". */
    private boolean authorized(HttpExchange exchange, String path) {
        String[] parts = path.split("/");
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return parts.length > 2 && parts[0].equals("api") && header != null && parts[1].equals(tokens.get(header));
    }

    private int addOcurrence(byte[] body) {
        JsonObject ocr = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        int id = ids.incrementAndGet();
        String now = now();
        ocr.addProperty("IdtOcr", id);
        ocr.addProperty("Protocolo", String.format("%08d", id));
        ocr.addProperty("DataRegistro", now);
        JsonObject mov = new JsonObject();
        mov.addProperty("IdtMovOcr", ids.incrementAndGet());
        mov.addProperty("IdtOcr", id);
        mov.addProperty("DataRegistro", now);
        mov.addProperty("TxtMovimentacao", "Ocorrência registrada");
        JsonArray movs = new JsonArray();
        movs.add(mov);
        ocr.add("Movimentacoes", movs);
        ocr.add("Anexos", new JsonArray());
        ocurrences.put(id, ocr);
        return id;
    }

    private boolean sendAttach(HttpExchange exchange, Map<String, String> query) throws IOException {
        int idtMovOcr = Integer.parseInt(query.get("idtMovOcr"));
        JsonObject owner = null;
        for (JsonObject ocr : ocurrences.values())
            for (com.google.gson.JsonElement mov : ocr.getAsJsonArray("Movimentacoes"))
                if (mov.getAsJsonObject().get("IdtMovOcr").getAsInt() == idtMovOcr)
                    owner = ocr;
        byte[] file = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange));
        if (owner == null || file == null || file.length != Long.parseLong(query.get("tamanho")))
            return false;

        int idtAnex = ids.incrementAndGet();
        attachments.put(idtAnex, file);
        JsonObject anexo = new JsonObject();
        anexo.addProperty("IdtAnex", idtAnex);
        anexo.addProperty("NomeArqv", query.get("nomeArqv"));
        anexo.addProperty("Extensao", query.get("extensao"));
        anexo.addProperty("Tamanho", file.length);
        anexo.addProperty("DataRegistro", now());
        owner.getAsJsonArray("Anexos").add(anexo);
        return true;
    }

    /** The content of the multipart part named "file", or null when there is none. */
    private static byte[] filePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0)
            return null;
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersAt = start + delimiter.length + 2;
            int contentAt = indexOf(body, headerEnd, headersAt);
            int next = indexOf(body, delimiter, headersAt);
            if (contentAt < 0 || next < 0)
                return null;
            String headers = new String(body, headersAt, contentAt - headersAt, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\""))
                return Arrays.copyOfRange(body, contentAt + headerEnd.length, next - 2);
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
