// Stand-in for okhttp-urlconnection 2.x's OkUrlFactory: the build uses okhttp 1.6.0 (the code also needs
// its HttpResponseCache and OkHttpClient.open), which has no OkUrlFactory; this one opens through the
// 1.x client.
package com.squareup.okhttp;

import java.net.HttpURLConnection;
import java.net.URL;

public final class OkUrlFactory {
    private final OkHttpClient client;

    public OkUrlFactory(OkHttpClient client) {
        this.client = client;
    }

    public HttpURLConnection open(URL url) {
        return client.open(url);
    }
}
