/*
 * Fixes the method to GET with no body, inherits signing and headers from OAuthJsonRequest, and
 * converts the decoded body into a JSONArray for the listener.
 */
package com.cynetor.vncoredata.data.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;

/**
 * Signed GET whose answer is a JSON array.
 */
public class OAuthJsonArrayRequest extends OAuthJsonRequest<JSONArray> {

    public OAuthJsonArrayRequest(String url, OAuth auth, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, null, auth, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Any decoding or JSON failure, such as an object answer instead of an array, becomes a
        // ParseError that Volley hands to the error listener.
        try {
            return Response.success(parseResponseJsonArray(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
