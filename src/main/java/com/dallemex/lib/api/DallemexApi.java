/*
 * Sends HTTP requests with Apache HttpClient to a server whose base URL comes from a string
 * resource. Each public verb method builds a request for base URL plus path, encodes any body as
 * UTF-8 form data or JSON, and passes it to makeRequest. makeRequest adds the device headers,
 * executes the request and turns any status other than 200 into an IOException. Callers such as
 * EmbeddedApplicationDataApi then parse the returned body text with Gson.
 */
package com.dallemex.lib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.dallemex.lib.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DallemexApi {
    public static final String UTF_8 = "UTF-8";
    public static final String GCM_PROPERTY_REG_ID = "gcm_registration_id";
    public static final String GS_ANDROID_NOTIFICATION_ID = "GS-ANDROID-NOTIFICATION-ID";
    public static final String GS_DEVICE_ID = "GS-DEVICE-ID";
    public static final String GS_DEVICE_TYPE = "GS-DEVICE-TYPE";

    protected Context context;
    protected Gson parser;

    @Inject
    public DallemexApi(Context context) {
        this.parser = new Gson();
        this.context = context;
    }

    public DallemexApiResponse get(String path) throws IOException {
        return makeRequest(new HttpGet(getUrl(path)));
    }

    public DallemexApiResponse post(String path, List<NameValuePair> params) throws IOException {
        HttpPost httpPost = new HttpPost(getUrl(path));
        httpPost.setEntity(new UrlEncodedFormEntity(params, UTF_8));

        return makeRequest(httpPost);
    }

    /**
     * Sends jsonBody unchanged with an explicit application/json content type, while the list
     * overload sends a form-encoded body.
     */
    public DallemexApiResponse post(String path, String jsonBody) throws IOException {
        HttpPost httpPost = new HttpPost(getUrl(path));
        httpPost.setEntity(new StringEntity(jsonBody, UTF_8));
        httpPost.setHeader("Content-Type", "application/json");

        return makeRequest(httpPost);
    }

    public DallemexApiResponse put(String path, List<NameValuePair> params) throws IOException {
        HttpPut httpPut = new HttpPut(getUrl(path));
        httpPut.setEntity(new UrlEncodedFormEntity(params, UTF_8));

        return makeRequest(httpPut);
    }

    public DallemexApiResponse delete(String path) throws IOException {
        HttpDelete httpDelete = new HttpDelete(getUrl(path));

        return makeRequest(httpDelete);
    }

    /**
     * Creates a new DefaultHttpClient for each call. Every request carries the device id and
     * device type headers. The notification header is added only when a non-empty registration id
     * is stored in the com.dallemex.lib preferences, whose default here is "". Only status 200
     * succeeds: a 404 for GET "x" shuts down the connection manager and throws with 404 and the
     * full URL in the message, and a 201 or 204 also throws.
     */
    private DallemexApiResponse makeRequest(HttpUriRequest request) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        request.addHeader(GS_DEVICE_ID, getAndroidId());
        request.addHeader(GS_DEVICE_TYPE, getGsDeviceType());

        final SharedPreferences prefs = context.getSharedPreferences(
                "com.dallemex.lib", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(GCM_PROPERTY_REG_ID, "");
        if (!registrationId.isEmpty()) {
            request.addHeader(GS_ANDROID_NOTIFICATION_ID, registrationId);
        }

        HttpResponse response = client.execute(request);

        if (response.getStatusLine().getStatusCode() != 200) {
            client.getConnectionManager().shutdown();
            throw new IOException(
                "HTTP Response has bad status code: " +
                response.getStatusLine().getStatusCode() +
                "; URL = " + request.getURI()
            );
        }

        return new DallemexApiResponse(response);
    }

    protected String getGsDeviceType() {
        return context.getResources().getString(R.string.dallemex_device_type);
    }

    /**
     * Appends the device type resource to the platform ANDROID_ID, so the GS-DEVICE-ID header is
     * the raw id followed by that suffix.
     */
    protected String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + context.getResources().getString(R.string.dallemex_device_type);
    }

    /**
     * Plain concatenation with no separator or encoding, so any slash between base and path must
     * already be in the resource or in the path.
     */
    private String getUrl(String path) {
        return context.getResources().getString(R.string.dallemex_server_url) + path;
    }
}
