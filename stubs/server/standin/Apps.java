package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The apps registered with the signed APIs (data/apps.json: accessKey, encryptionKey). Reads a request's
 * parameters (query for GET/DELETE, else body; hex IV + AES/CBC cipher text when X-Encrypted is true)
 * and checks its X-Auth header: "accessKey:timestamp:hex HMAC-SHA256(method&accessKey&timestamp&params)"
 * keyed with the encryption key, at most 5 minutes off. A reply to an encrypted request goes back encrypted the same way.
 */
public class Apps {

    private final Map<String, String> mKeys = new HashMap<String, String>();

    public Apps(Data data) throws java.io.IOException {
        for (JsonElement app : data.json("apps.json").getAsJsonArray()) {
            mKeys.put(app.getAsJsonObject().get("accessKey").getAsString(),
                    app.getAsJsonObject().get("encryptionKey").getAsString());
        }
    }

    /** The signed request's parameters (null when it has none); an unsigned or badly signed one is refused. */
    public JsonObject params(Backend.Request request) throws Exception {
        String[] auth = request.header("X-Auth") == null ? new String[0] : request.header("X-Auth").split(":");
        String key = auth.length == 3 ? mKeys.get(auth[0]) : null;
        if (key == null) {
            throw new Backend.Refusal(401, "Unknown app");
        }
        boolean get = request.method.equals("GET") || request.method.equals("DELETE");
        String raw = get ? request.query : request.body;
        String params = null;
        if (raw != null && !raw.isEmpty()) {
            try {
                params = "true".equals(request.header("X-Encrypted")) ? decrypt(raw, key) : get ? Backend.decode(raw) : raw;
            } catch (java.security.GeneralSecurityException | RuntimeException e) {
                throw new Backend.Refusal(400, "Unreadable parameters");
            }
        }
        long age = Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(auth[1]));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal((request.method + "&" + auth[0] + "&" + auth[1] + "&" + params).getBytes(StandardCharsets.UTF_8));
        if (age > 300 || !MessageDigest.isEqual(expected, hex(auth[2]))) {
            throw new Backend.Refusal(401, "Bad signature");
        }
        return params == null ? null : JsonParser.parseString(params).getAsJsonObject();
    }

    /** The reply text encrypted as the request was (hex IV + AES/CBC cipher text), marked X-Encrypted: true. */
    public String encryptReply(Backend.Request request, String text) throws Exception {
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(mKeys.get(request.header("X-Auth").split(":")[0])), "AES"), new IvParameterSpec(iv));
        request.exchange.getResponseHeaders().set("X-Encrypted", "true");
        StringBuilder out = new StringBuilder();
        for (byte b : concat(iv, cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String decrypt(String hexText, String key) throws Exception {
        byte[] all = hex(hexText);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(key), "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
