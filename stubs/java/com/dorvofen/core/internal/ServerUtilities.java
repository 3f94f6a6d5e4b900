// Stand-in for the vendor SDK class com.dorvofen.core.internal.ServerUtilities (binary SDK, not served):
// signs requests for the X-Auth header ("<accessKey>:<timestamp>:<hex HMAC-SHA256 of
// method&accessKey&timestamp&params>" keyed with the encryption key), and sends the SDK stand-ins' JSON
// requests.
package com.dorvofen.core.internal;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.exceptions.PwException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ServerUtilities {

    public static long getTimeStampInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getAuthenticationHeader(String httpMethod, String params) {
        PwCoreSession session = PwCoreSession.getInstance();
        if (session.getAccessKey() == null) {
            return null;
        }
        long timestamp = getTimeStampInSeconds();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(session.getEncryptionKey().getBytes("UTF-8"), "HmacSHA256"));
            byte[] sum = mac.doFinal((httpMethod + "&" + session.getAccessKey() + "&" + timestamp + "&" + params).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : sum) {
                hex.append(String.format("%02x", b));
            }
            return session.getAccessKey() + ":" + timestamp + ":" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a signed JSON request and returns the response body; a status other than 2xx throws. */
    public static String request(String httpMethod, String url, String body) throws PwException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Auth", getAuthenticationHeader(httpMethod, body));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            connection.disconnect();
            if (status >= 300) {
                throw new PwException(httpMethod + " " + url + ": " + status + " " + text.toString("UTF-8"));
            }
            return text.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new PwException(e.getMessage(), e);
        }
    }
}
