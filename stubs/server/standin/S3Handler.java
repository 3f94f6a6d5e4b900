package standin;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The S3 object store that the app's image uploads go to (the S3 client's endpoint is set to /s3, path-style),
 * below /s3/. Objects live in memory.
 * PUT BUCKET/KEY  signed (an Authorization header); the body plain or aws-chunked (signed chunks): stores it as
 *                 the object, 200 with its MD5 as ETag
 * GET BUCKET/KEY  the object's bytes and content type (the uploaded image's public URL), else 404
 */
public class S3Handler extends Backend {

    private final Map<String, Reply> mObjects = new ConcurrentHashMap<String, Reply>();

    @Override
    public String path() {
        return "/s3/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        if (request.method.equals("PUT") && request.path.contains("/")) {
            if (request.header("Authorization") == null) {
                throw new Refusal(403, "AccessDenied");
            }
            byte[] bytes = String.valueOf(request.header("x-amz-content-sha256")).startsWith("STREAMING-")
                    ? unchunk(request.bytes) : request.bytes;
            String type = request.header("Content-Type");
            mObjects.put(request.path, new Reply(200, type == null ? "binary/octet-stream" : type, bytes));
            setETag(request.exchange.getResponseHeaders(),
                    String.format("\"%032x\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
            return new Reply(200, "text/plain", new byte[0]);
        }
        Reply object = mObjects.get(request.path);
        if (!request.method.equals("GET") || object == null) {
            throw new Refusal(404, "NoSuchKey " + request.path);
        }
        return object;
    }

    /** The data of an aws-chunked body: chunks "HEXSIZE;chunk-signature=SIG\r\nDATA\r\n", the last of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int lineEnd = new String(body, at, body.length - at, StandardCharsets.ISO_8859_1).indexOf("\r\n") + at;
            String size = new String(body, at, lineEnd - at, StandardCharsets.ISO_8859_1).split(";")[0];
            int length = Integer.parseInt(size.trim(), 16);
            if (length == 0) {
                return data.toByteArray();
            }
            data.write(body, lineEnd + 2, length);
            at = lineEnd + 2 + length + 2;
        }
    }

    /** The client reads the header only under the name ETag, which the JDK server would send as "Etag". */
    @SuppressWarnings("unchecked")
    private static void setETag(Headers headers, String value) throws Exception {
        Field map = Headers.class.getDeclaredField("map");
        map.setAccessible(true);
        ((Map<String, List<String>>) map.get(headers)).put("ETag", Collections.singletonList(value));
    }
}
