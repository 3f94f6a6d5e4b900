/*
 * Builds an OAuth 1.0a Authorization header for one request. getAuthorizationHeader gathers the
 * protocol parameters with a fresh nonce and a seconds timestamp, merges them with the URL's query
 * parameters, and signs the resulting base string with sign, whose HMAC-SHA1 key joins the two
 * secrets. encode supplies the percent encoding used in every step. Each call produces a new nonce
 * and timestamp, so a header is built per send.
 */
package com.cynetor.vncoredata.data.http;

import android.net.Uri;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a HMAC-SHA1 signer: the consumer key and secret come from the environment, the token
 * and its secret (null for application calls) from the signed-in user.
 */
public class OAuth {

    private static final SecureRandom g_Random = new SecureRandom();

    private final String m_ConsumerKey;
    private final String m_ConsumerSecret;
    private final String m_Token;
    private final String m_TokenSecret;

    public OAuth(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        m_ConsumerKey = consumerKey;
        m_ConsumerSecret = consumerSecret;
        m_Token = token;
        m_TokenSecret = tokenSecret;
    }

    /**
     * The Authorization header value for a request; query parameters are part of the signature.
     */
    public String getAuthorizationHeader(String method, String url) {
        // Random hex followed by the nanosecond clock in hex.
        String nonce = Long.toHexString(g_Random.nextLong()) + Long.toHexString(System.nanoTime());
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        List<String[]> oauth = new ArrayList<String[]>();
        oauth.add(new String[] {"oauth_consumer_key", m_ConsumerKey});
        oauth.add(new String[] {"oauth_nonce", nonce});
        oauth.add(new String[] {"oauth_signature_method", "HMAC-SHA1"});
        oauth.add(new String[] {"oauth_timestamp", timestamp});
        // A null token marks an application-level call, and oauth_token is then left out entirely
        // rather than sent empty.
        if (m_Token != null) {
            oauth.add(new String[] {"oauth_token", m_Token});
        }
        oauth.add(new String[] {"oauth_version", "1.0"});

        Uri uri = Uri.parse(url);
        List<String> params = new ArrayList<String>();
        for (String[] p : oauth) {
            params.add(encode(p[0]) + "=" + encode(p[1]));
        }
        // getQueryParameters returns decoded values, which are re-encoded here so the signed form
        // uses encode's strict encoding. A repeated name adds one entry per value.
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                params.add(encode(name) + "=" + encode(value));
            }
        }
        // Sorted as whole encoded name=value strings. The JSON body is not part of the signed
        // string.
        Collections.sort(params);
        StringBuilder normalized = new StringBuilder();
        for (String p : params) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(p);
        }
        // The base string uses the URL without its query or fragment, because the query already
        // entered through the sorted parameters.
        String baseUrl = uri.buildUpon().clearQuery().fragment(null).build().toString();
        String base = method.toUpperCase(Locale.US) + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        // The signature is appended only after the base string is built, so it appears in the
        // header but is never part of what it signs.
        oauth.add(new String[] {"oauth_signature", sign(base)});

        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauth.size(); i++) {
            if (i > 0) {
                header.append(", ");
            }
            header.append(encode(oauth.get(i)[0])).append("=\"").append(encode(oauth.get(i)[1])).append('"');
        }
        return header.toString();
    }

    private String sign(String base) {
        // A null token secret encodes to nothing, leaving a key that ends in '&'; a consumer
        // secret "cs" gives the key "cs&".
        String key = encode(m_ConsumerSecret) + "&" + encode(m_TokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Wraps any algorithm or encoding failure in an unchecked exception, so callers need
            // no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * RFC 3986 percent encoding as OAuth requires it.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, and the replacements align it with RFC 3986: "a b*~"
            // becomes "a+b*%7E" and then "a%20b%2A~". A literal '+' was already encoded as %2B and
            // is left untouched.
            return java.net.URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
