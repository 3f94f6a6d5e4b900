/*
 * Provides one shared HTTP client, built once in the static block, and helpers that send requests
 * and read response bodies as text. The client uses HTTP/1.1, a connection timeout, redirect
 * following and a thread-safe pooled connection manager. execute and executeNoEncoding add
 * per-request headers and send through that client. responseAsString then checks the status,
 * unpacks gzip when the response declares it, and reads the body, optionally reporting percentage
 * progress.
 */
package com.weltazo.wflibrary.server;

import com.weltazo.wflibrary.common.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Class for making http request and retrieving http responses.
 */
public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * One client for the whole process, so every call shares its connection pool.
     */
    private static final DefaultHttpClient sClient;
    private static final Header sEncoding;

    static {
        // These parameters are shared by the client and the connection manager. UTF-8 is the
        // default content charset, and the Expect: 100-continue handshake is off, so request
        // bodies go out without waiting for an interim reply.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Connection timeout of 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Follow redirects.
        HttpClientParams.setRedirecting(params, true);

        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Allows at most 12 pooled connections to any single route and 20 across all routes.
        ConnPerRoute connPerRoute = new ConnPerRouteBean(12);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, 20);

        // Maps http to port 80 with plain sockets, and https to port 443 with the default SSL
        // socket factory.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // The thread-safe manager lets several threads use the one client at the same time.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, schemeRegistry);

        sClient = new DefaultHttpClient(manager, params);
        String acceptedEncoding = "gzip";
        // Added by execute to ask servers for gzip bodies, which responseAsString decompresses.
        sEncoding = new BasicHeader("Accept-Encoding", acceptedEncoding);
    }

    private HttpManager() {
    }

    /**
     * Headers are added to the passed request object itself, so passing the same object twice adds
     * them twice. Accept-Language carries the default locale's language code, for example "en".
     */
    public static HttpResponse execute(HttpUriRequest request)
            throws IOException {
        request.addHeader(sEncoding);
        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        return sClient.execute(request);
    }

    /**
     * Works like execute but sends no Accept-Encoding, so the server is not asked to compress.
     */
    public static HttpResponse executeNoEncoding(HttpUriRequest request)
            throws ClientProtocolException, IOException {
        request.addHeader("Accept-Language", Locale.getDefault().getLanguage());

        return sClient.execute(request);
    }

    /**
     * Returns the content of the given response as a string.
     */
    public static String responseAsString(HttpResponse response)
            throws IOException {
        // A null listener means no progress is reported.
        return responseAsString(response, null);
    }

    public static String responseAsString(HttpResponse response,
            ReadProgressListener readProgressListener) throws
            IOException {
        HttpEntity entity = response.getEntity();

        int httpStatus = response.getStatusLine().getStatusCode();

        // Only 200 and 302 are read as bodies. Any other status drains the entity and throws
        // HttpResponseException carrying the code and reason phrase.
        if (httpStatus != HttpStatus.SC_OK && httpStatus != HttpStatus.SC_MOVED_TEMPORARILY) {
            try {
                if (entity != null) {
                    // Consuming the content lets the connection return to the pool instead of
                    // staying held by an unread body.
                    entity.consumeContent();
                }
            } catch (IOException ioex) {
                // ignored, the status error is reported below
            }

            throw new HttpResponseException(httpStatus, response.getStatusLine()
                    .getReasonPhrase());
        }

        InputStream inputStream = null;
        try {
            inputStream = entity.getContent();
            Header contentEncoding = response
                    .getFirstHeader("Content-Encoding");
            Header contentLenght = response.getFirstHeader("Content-Length");

            // Decompression depends only on the response header, so a gzip body is unpacked even
            // after executeNoEncoding.
            if (contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }

            InputStreamReader reader = new InputStreamReader(inputStream);
            StringBuilder stringBuilder = new StringBuilder();

            final char[] buffer = new char[512];
            int readCount = 0;
            long counter = 0;

            // responses without a Content-Length header report no progress
            long lenght = contentLenght != null
                    ? Long.parseLong(contentLenght.getValue()) : -1;

            // Reads in chunks of up to 512 characters until read returns -1 at the end of the
            // stream.
            while ((readCount = reader.read(buffer)) > 0) {
                if (readProgressListener != null && lenght > 0) {
                    // Each chunk adds readCount, so 512 characters add 512.
                    counter += readCount;

                    // Example: with a Content-Length of 4096 and 1024 characters read so far, 100
                    // * 1024 / 4096 gives 25.
                    int percentageComplete = (int) (100.0f * counter / lenght);

                    readProgressListener.onReadProgressUpdate(percentageComplete);
                }

                stringBuilder.append(buffer, 0, readCount);
            }

            return stringBuilder.toString();
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs after success or failure, handing the stream, or its GZIPInputStream wrapper,
            // to StreamHelper.
            StreamHelper.closeStream(inputStream);
        }
    }

    /**
     * Receives integer percentages once per chunk, but only when a listener is given and the
     * length is positive.
     */
    public interface ReadProgressListener {
        void onReadProgressUpdate(int percentageComplete);
    }
}
