package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One backend of the stand-in server: serves every path below path(). */
public abstract class Backend implements HttpHandler {

    /** The request as the handlers read it. */
    public static class Request {
        public String method;
        /** the path below the backend's path, without a leading '/' */
        public String path;
        /** the raw (still encoded) query string, or null */
        public String query;
        public String body;
        /** the body as sent (binary bodies) */
        public byte[] bytes;
        public HttpExchange exchange;

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Query parameters of the form a=b&c=d, decoded. */
        public Map<String, String> params() {
            Map<String, String> params = new HashMap<String, String>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            return params;
        }
    }

    /** A reply: status, content type and text (or bytes, for binary bodies). */
    public static class Reply {
        final int status;
        final String type;
        final String text;
        final byte[] bytes;

        public Reply(int status, String type, String text) {
            this.status = status;
            this.type = type;
            this.text = text;
            this.bytes = null;
        }

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.text = null;
            this.bytes = bytes;
        }
    }

    /** Thrown by handlers to refuse a request with a status and a message. */
    public static class Refusal extends RuntimeException {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    protected static final Gson GSON = new Gson();

    public abstract String path();

    protected abstract Reply serve(Request request) throws Exception;

    @Override
    public final void handle(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request();
            request.exchange = exchange;
            request.method = exchange.getRequestMethod();
            String full = exchange.getRequestURI().getRawPath();
            request.path = decode(full.length() > path().length() ? full.substring(path().length()) : "");
            request.query = exchange.getRequestURI().getRawQuery();
            request.bytes = read(exchange.getRequestBody());
            request.body = new String(request.bytes, StandardCharsets.UTF_8);
            reply = serve(request);
        } catch (Refusal r) {
            reply = error(r.status, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        try {
            byte[] bytes = reply.bytes != null ? reply.bytes : reply.text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type : reply.type + "; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    protected static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json", GSON.toJson(json));
    }

    protected static Reply error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json(status, json);
    }

    protected static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            throw new Refusal(400, "Bad encoding");
        }
    }

    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
