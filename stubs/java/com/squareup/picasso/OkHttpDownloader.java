// Stand-in for picasso 2.5.2's OkHttpDownloader, which Picasso picks whenever an OkHttpClient class is
// present and which needs the okhttp 2.x client; the build uses okhttp 1.6.0 (see OkUrlFactory), so this
// one opens its connections through the 1.x client.
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpDownloader extends UrlConnectionDownloader {
    private final OkHttpClient client = new OkHttpClient();

    public OkHttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        HttpURLConnection connection = client.open(new URL(path.toString()));
        connection.setConnectTimeout(Utils.DEFAULT_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(Utils.DEFAULT_READ_TIMEOUT_MILLIS);
        return connection;
    }
}
