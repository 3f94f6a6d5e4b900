package com.cyromex.attstadium.android.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Picasso for the feed images. Image URLs that carry user info (http://user:password@host/...)
 * are fetched with that user info as HTTP basic authentication.
 */
public class AuthPicasso {
    private static Picasso sInstance;

    public static synchronized Picasso with(Context context) {
        if (sInstance == null) {
            final Context appContext = context.getApplicationContext();
            sInstance = new Picasso.Builder(appContext).downloader(new UrlConnectionDownloader(appContext) {
                @Override
                protected HttpURLConnection openConnection(Uri uri) throws IOException {
                    HttpURLConnection connection = super.openConnection(uri);
                    String userInfo = uri.getUserInfo();
                    if (userInfo != null) {
                        connection.setRequestProperty("Authorization",
                                "Basic " + Base64.encodeToString(userInfo.getBytes("UTF-8"), Base64.NO_WRAP));
                    }
                    return connection;
                }
            }).build();
        }
        return sInstance;
    }
}
