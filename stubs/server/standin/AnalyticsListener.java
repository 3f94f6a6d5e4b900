package standin;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The analytics collector the venue SDK sends to over raw TCP (environment endpoints splunkHost/splunkPort in
 * data/venue.json): listens on 127.0.0.1 at that port and keeps the text of every connection, packets of
 * key=value lines, in order. Nothing is sent back.
 */
public class AnalyticsListener {

    private static final StringBuffer RECEIVED = new StringBuffer();

    private final ServerSocket mServer;

    public AnalyticsListener(Data data) throws java.io.IOException {
        JsonObject endpoints = data.json("venue.json").getAsJsonObject().getAsJsonObject("environment").getAsJsonObject("endpoints");
        final ServerSocket server = mServer = new ServerSocket(endpoints.get("splunkPort").getAsInt(), 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                        RECEIVED.append(new String(Backend.read(in), StandardCharsets.UTF_8));
                    } catch (java.io.IOException e) {
                        // closed with the server, or a connection dropped
                    }
                }
            }
        }, "analytics-listener");
        accept.setDaemon(true);
        accept.start();
    }

    public void close() {
        try {
            mServer.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** Everything received so far. */
    public static String received() {
        return RECEIVED.toString();
    }
}
