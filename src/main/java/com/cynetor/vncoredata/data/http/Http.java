/*
 * Wraps Volley requests so that success and failure reach one listener: JsonRequest builds an
 * ObjectQueryResponse on either path, parsing the decoded body once into an object or a list when
 * it is JSON, and StatusRequest reduces every outcome to an integer status. Both pass a null error
 * listener to Volley and override deliverError to call deliverResponse instead, so callers check
 * getError or a zero code rather than registering an error callback. JsonRequest inherits signing,
 * headers and the UTF-8 body from OAuthJsonRequest, while StatusRequest repeats that header and
 * body logic without the Accept header.
 */
package com.cynetor.vncoredata.data.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Requests whose listener hears every outcome: JsonRequest hands over the status code with the
 * body (an object, a list or plain text), StatusRequest only the status code (0 without an
 * answer).
 */
public class Http {

    /**
     * Result handed to the listener. At most one of m_Object and m_List is set, and both stay null
     * when the body is missing or is not a JSON object or array.
     */
    public static class ObjectQueryResponse {
        private final int m_ResponseCode;
        private final String m_String;
        private final Exception m_Error;
        private final JsonRequest m_Request;
        private JSONObject m_Object;
        private JSONArray m_List;

        ObjectQueryResponse(JsonRequest request, int responseCode, String body, Exception error) {
            m_Request = request;
            m_ResponseCode = responseCode;
            m_String = body;
            m_Error = error;
            if (body != null) {
                try {
                    // nextValue reads only the first JSON value. "[1,2]" sets m_List, {"a":1} sets
                    // m_Object, and 42 or unquoted text sets neither, so that body is reachable
                    // only through getString.
                    Object value = new JSONTokener(body).nextValue();
                    if (value instanceof JSONObject) {
                        m_Object = (JSONObject) value;
                    } else if (value instanceof JSONArray) {
                        m_List = (JSONArray) value;
                    }
                } catch (Exception e) {
                    // not JSON: only getString() has the body
                }
            }
        }

        public int getResponseCode() { return m_ResponseCode; }

        public JSONObject getObject() { return m_Object; }

        public JSONArray getList() { return m_List; }

        public String getString() { return m_String; }

        public Exception getError() { return m_Error; }

        public JsonRequest getRequest() { return m_Request; }
    }

    public static class JsonRequest extends OAuthJsonRequest<ObjectQueryResponse> {
        /**
         * Caller value carried with the request, so the listener can read it back through
         * getRequest().getClientData().
         */
        private Object m_ClientData;

        public JsonRequest(String url, OAuth auth, Response.Listener<ObjectQueryResponse> listener) {
            this(Method.GET, url, null, auth, listener);
        }

        public JsonRequest(int method, String url, String body, OAuth auth, Response.Listener<ObjectQueryResponse> listener) {
            super(method, url, body, auth, listener, null);
        }

        public void setClientData(Object clientData) { m_ClientData = clientData; }

        public Object getClientData() { return m_ClientData; }

        @Override
        protected Response<ObjectQueryResponse> parseNetworkResponse(NetworkResponse response) {
            String body = null;
            try {
                body = parseResponseString(response);
            } catch (UnsupportedEncodingException e) {
                // body stays null
            }
            return Response.success(new ObjectQueryResponse(this, response.statusCode, body, null),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        public void deliverError(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            String body = null;
            if (response != null && response.data != null) {
                try {
                    body = parseResponseString(response);
                } catch (UnsupportedEncodingException e) {
                    // body stays null
                }
            }
            deliverResponse(new ObjectQueryResponse(this, response != null ? response.statusCode : 0, body, error));
        }
    }

    /**
     * The answer body is never read; only the status code reaches the listener.
     */
    public static class StatusRequest extends Request<Integer> {
        private final String m_Body;
        private final OAuth m_Auth;
        private final Response.Listener<Integer> m_Listener;

        public StatusRequest(int method, String url, String body, OAuth auth, Response.Listener<Integer> listener) {
            super(method, url, null);
            m_Body = body;
            m_Auth = auth;
            m_Listener = listener;
        }

        public StatusRequest(String url, String body, OAuth auth, Response.Listener<Integer> listener) {
            this(Method.POST, url, body, auth, listener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new java.util.HashMap<String, String>();
            if (m_Auth != null) {
                // Signs the same way as OAuthJsonRequest through its shared methodName, so a POST
                // here signs as "POST" against the full URL.
                headers.put("Authorization", m_Auth.getAuthorizationHeader(OAuthJsonRequest.methodName(getMethod()), getUrl()));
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
                return (m_Body != null) ? m_Body.getBytes("UTF-8") : null;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Integer code) {
            if (m_Listener != null) {
                m_Listener.onResponse(code);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            // Errors become a plain code: a 404 answer delivers 404, and a failure with no network
            // response delivers 0.
            deliverResponse(error.networkResponse != null ? error.networkResponse.statusCode : 0);
        }
    }
}
