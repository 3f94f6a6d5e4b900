/*
 * Fixes the method to GET with no body, inherits signing and headers from OAuthJsonRequest, and
 * converts the decoded body into a JSONObject for the listener.
 */
package com.cynetor.vncoredata.data.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * Signed GET whose answer is a JSON object.
 */
public class OAuthJsonObjectRequest extends OAuthJsonRequest<JSONObject> {

    public OAuthJsonObjectRequest(String url, OAuth auth, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, null, auth, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Any decoding or JSON failure, such as an array answer instead of an object, becomes a
        // ParseError that Volley hands to the error listener.
        try {
            return Response.success(parseResponseJsonObject(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
