/*
 * Base for the signed JSON requests. getHeaders adds Accept and, when an OAuth instance is given,
 * an Authorization header signed for the current method name and URL. getBody sends the stored
 * string as UTF-8, and deliverResponse forwards to the listener. Subclasses implement only
 * parseNetworkResponse, usually with the static parse helpers, which decode by the response
 * charset.
 */
package com.cynetor.vncoredata.data.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request with an optional JSON body, signed with OAuth when an auth provider is given.
 * Subclasses parse the response.
 */
public abstract class OAuthJsonRequest<T> extends Request<T> {

    private final String m_Body;
    private final OAuth m_Auth;
    private final Response.Listener<T> m_Listener;

    public OAuthJsonRequest(int method, String url, String body, OAuth auth, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        m_Body = body;
        m_Auth = auth;
        m_Listener = listener;
    }

    public OAuthJsonRequest(int method, String url, String body, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(method, url, body, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        if (m_Auth != null) {
            headers.put("Authorization", m_Auth.getAuthorizationHeader(methodName(getMethod()), getUrl()));
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body returns null, which Volley treats as no body. The catch exists because
            // Java requires the checked exception to be handled, although UTF-8 is always present.
            return (m_Body != null) ? m_Body.getBytes("UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener is optional and may be null.
        if (m_Listener != null) {
            m_Listener.onResponse(response);
        }
    }

    /**
     * Maps Volley's method constants to the names OAuth signs. Any value not listed, GET included,
     * signs as GET. It is package-private so StatusRequest can share it.
     */
    static String methodName(int method) {
        switch (method) {
            case Method.POST: return "POST";
            case Method.PUT: return "PUT";
            case Method.DELETE: return "DELETE";
            case Method.HEAD: return "HEAD";
            case Method.OPTIONS: return "OPTIONS";
            case Method.TRACE: return "TRACE";
            case Method.PATCH: return "PATCH";
            default: return "GET";
        }
    }

    public static String parseResponseString(NetworkResponse response) throws UnsupportedEncodingException {
        // The charset comes from the Content-Type header, falling back to UTF-8; "text/plain;
        // charset=ISO-8859-1", for example, decodes as Latin-1.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    public static JSONObject parseResponseJsonObject(NetworkResponse response)
            throws UnsupportedEncodingException, JSONException {
        return new JSONObject(parseResponseString(response));
    }

    public static JSONArray parseResponseJsonArray(NetworkResponse response)
            throws UnsupportedEncodingException, JSONException {
        return new JSONArray(parseResponseString(response));
    }
}
