/*
 * Wraps an HttpResponse by reading its status code, and its whole entity body as a UTF-8 String,
 * at construction. The body can then be read any number of times without touching the stream
 * again.
 */
package com.dallemex.lib.api;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class DallemexApiResponse {
    private String response;
    private int statusCode;

    public DallemexApiResponse(HttpResponse response) throws IOException {
        this.statusCode = response.getStatusLine().getStatusCode();
        this.response = CharStreams.toString(new InputStreamReader(
            response.getEntity().getContent(), Charsets.UTF_8)
        );
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }
}
