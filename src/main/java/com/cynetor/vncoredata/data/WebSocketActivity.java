/*
 * Runs one WebSocket client on a background thread. connect opens a plain or TLS socket, checks
 * the host name, sends the upgrade request with an optional OAuth Authorization header, then reads
 * frames and hands each complete text message to dispatch. m_Generation, bumped by disconnect,
 * lets a disconnect cancel a thread that has not yet stored its socket. m_Socket, guarded by this
 * object's monitor, holds the live socket. The status is 2 while connecting and 3 after the
 * handshake, then 0 after a server close or 4 after any other end, and listeners are told on the
 * main thread.
 */
package com.cynetor.vncoredata.data;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.utils.CyneTorLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Push channel from the server: a WebSocket (RFC 6455, text frames of JSON) to the environment's
 * notifyHost, opened once the user is known. A message {"type": t, "data": {...}} of a known type
 * goes to its listener method; any other message goes whole to onMessage.
 */
public class WebSocketActivity extends DataActivity {

    public static class Listener extends DataActivity.Listener {
        public void onMessage(JSONObject message) {
        }

        public void onEnvironmentUpdated() {
        }

        public void onNavigationRequest(JSONObject params) {
        }

        public void onUIConfigUpdated() {
        }

        public void onVenuesChanged(JSONObject data) {
        }

        public void onPersonasChanged(JSONObject data) {
        }

        public void onOrdersUpdated(JSONObject order) {
        }

        public void onSocketStatusChanged() {
        }

        public void onWebsocketConnect(String info) {
        }

        public void onWebsocketError(String info) {
        }

        public void onWebsocketSuccessfullDisconnect(String info) {
        }

        public void onWebsocketUnsuccessfullDisconnect(String info) {
        }
    }

    protected static WebSocketActivity g_Instance = null;

    private Socket m_Socket = null;

    /**
     * Bumped by each disconnect. A connect thread compares it with the value it started with to
     * learn that it was cancelled before storing its socket.
     */
    private volatile int m_Generation = 0;

    public static WebSocketActivity initInstance(Application context) {
        g_Instance = new WebSocketActivity(context);
        return g_Instance;
    }

    public static WebSocketActivity getInstance() {
        return g_Instance;
    }

    protected WebSocketActivity(Application context) {
        super(context);
    }

    @Override
    protected Class<Listener> getListenerClass() {
        return Listener.class;
    }

    @Override
    public void initOnline(boolean online) {
        super.initOnline(online);
        Environments.Environment env = (Environments.getInstance() != null) ? Environments.getInstance().getEnvironment() : null;
        String host = (env != null) ? env.getNotifyHost() : null;
        // Connects only when online, with no socket held and a ws or wss URL in any letter case.
        if (online && m_Socket == null && host != null && host.matches("(?i)wss?://.+")) {
            connect(host);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Closing the socket makes the worker's blocking read throw, which ends that thread.
        disconnect();
    }

    @Override
    public void clear() {
        disconnect();
        super.clear();
    }

    @Override
    public void reload() {
        disconnect();
        super.reload();
    }

    @Override
    protected void setStatus(int status) {
        // Status changes mostly come from the worker thread, so this override notifies on the main
        // thread and also fires onSocketStatusChanged.
        if (getStatus() != status) {
            m_Status = status;
            notifyListenersOnUiThread("onStatusChanged");
            notifyListenersOnUiThread("onSocketStatusChanged");
        }
    }

    private synchronized void disconnect() {
        // Incremented even when no socket is held, so a connect still opening its socket sees the
        // change and gives up.
        m_Generation++;
        if (m_Socket != null) {
            try {
                m_Socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            m_Socket = null;
        }
    }

    private void connect(final String url) {
        setStatus(2);
        final User user = User.getInstance();
        final OAuth auth = (user != null) ? user.getUserAuthProvider() : null;
        // Captured before the thread starts, so any disconnect from here on makes this value
        // stale.
        final int generation = m_Generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                boolean closedByServer = false;
                try {
                    Uri uri = Uri.parse(url);
                    boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
                    // Without an explicit port, wss uses 443 and ws uses 80.
                    int port = (uri.getPort() > 0) ? uri.getPort() : (secure ? 443 : 80);
                    socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                            : new Socket(uri.getHost(), port);
                    // Checks the generation and publishes the socket under the same lock that
                    // disconnect takes. A disconnect therefore either closes this socket or is
                    // noticed here.
                    synchronized (WebSocketActivity.this) {
                        if (m_Generation != generation) {
                            socket.close();
                            throw new IOException("Socket closed");
                        }
                        m_Socket = socket;
                    }
                    // Before anything is sent, the host name is checked against the TLS session
                    // with the default HTTPS verifier.
                    if (secure && !HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ((SSLSocket) socket).getSession())) {
                        throw new IOException("Host name not verified: " + uri.getHost());
                    }
                    // A fresh random 16-byte key, sent Base64-encoded in the Sec-WebSocket-Key
                    // header.
                    byte[] key = new byte[16];
                    new SecureRandom().nextBytes(key);
                    // An empty path becomes "/", and any query is kept: path /ws with query a=1
                    // requests /ws?a=1.
                    String path = (uri.getEncodedPath() == null || uri.getEncodedPath().isEmpty()) ? "/" : uri.getEncodedPath();
                    if (uri.getEncodedQuery() != null) {
                        path += "?" + uri.getEncodedQuery();
                    }
                    StringBuilder request = new StringBuilder("GET " + path + " HTTP/1.1\r\n")
                            .append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n")
                            .append("Upgrade: websocket\r\nConnection: Upgrade\r\n")
                            .append("Sec-WebSocket-Key: ").append(Base64.encodeToString(key, Base64.NO_WRAP)).append("\r\n")
                            .append("Sec-WebSocket-Version: 13\r\n");
                    if (auth != null) {
                        // The signature covers the same URL with its scheme mapped, wss to https
                        // and ws to http, keeping everything from the first colon onward.
                        String httpUrl = (secure ? "https" : "http") + url.substring(url.indexOf(':'));
                        request.append("Authorization: ").append(auth.getAuthorizationHeader("GET", httpUrl)).append("\r\n");
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(request.append("\r\n").toString().getBytes("UTF-8"));
                    out.flush();

                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    String status = readLine(in);
                    // Any status line other than 101 fails the connection.
                    if (status == null || !status.startsWith("HTTP/1.1 101")) {
                        throw new IOException("Handshake refused: " + status);
                    }
                    // The first empty line ends the response headers.
                    while (readLine(in).length() > 0) {
                        // skip the response headers
                    }
                    setStatus(3);
                    notifyListenersOnUiThread("onWebsocketConnect", url);
                    // Blocks here for the life of the connection.
                    closedByServer = readMessages(in, out);
                    notifyListenersOnUiThread(closedByServer ? "onWebsocketSuccessfullDisconnect" : "onWebsocketUnsuccessfullDisconnect", url);
                } catch (Exception e) {
                    CyneTorLog.w(WebSocketActivity.this, "Socket: " + e);
                    notifyListenersOnUiThread("onWebsocketError", String.valueOf(e.getMessage()));
                } finally {
                    synchronized (WebSocketActivity.this) {
                        // Clears only the socket this thread owns. If a newer disconnect already
                        // cleared or replaced m_Socket, it is left alone.
                        if (socket != null && m_Socket == socket) {
                            disconnect();
                        }
                    }
                    // A close frame from the server ends at status 0. Errors, a dropped stream and
                    // a local disconnect end at 4.
                    setStatus(closedByServer ? 0 : 4);
                }
            }
        }, "WebSocketActivity").start();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        // Drops carriage returns and stops at a newline. The result is null only when the stream
        // ends before any byte is read, so a blank line gives an empty string.
        return (c == -1 && line.size() == 0) ? null : line.toString("UTF-8");
    }

    /**
     * Reads frames until the server closes (true) or the stream ends (false).
     */
    private boolean readMessages(DataInputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            if (b0 == -1) {
                return false;
            }
            int b1 = in.readUnsignedByte();
            // The low 7 bits hold the length, where 126 means a 16-bit length follows and 127 a
            // 64-bit one. Example: second byte 0x7E followed by bytes 01 00 gives a length of 256.
            long length = b1 & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            // The high bit of the second byte says a 4-byte mask follows. Payload byte i is then
            // XORed with mask byte i mod 4.
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            // Opcode 8 (close) is answered with an empty close frame, and 9 (ping) with a pong
            // (10) echoing the payload. 0 and 1 are continuation and text. Any other opcode is
            // read and then dropped.
            int opcode = b0 & 0x0F;
            if (opcode == 8) {
                sendFrame(out, 8, new byte[0]);
                return true;
            } else if (opcode == 9) {
                sendFrame(out, 10, payload);
            } else if (opcode == 0 || opcode == 1) {
                message.write(payload);
                // The FIN bit marks the last fragment. Only then is the collected text decoded as
                // UTF-8, dispatched, and the buffer reset.
                if ((b0 & 0x80) != 0) {
                    dispatch(message.toString("UTF-8"));
                    message.reset();
                }
            }
        }
    }

    private static void sendFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        // Each client frame is masked with a new random key. The second byte holds the mask bit
        // together with the payload length.
        byte[] mask = new byte[4];
        new SecureRandom().nextBytes(mask);
        out.write(0x80 | opcode);
        out.write(0x80 | payload.length);
        out.write(mask);
        for (int i = 0; i < payload.length; i++) {
            out.write(payload[i] ^ mask[i % 4]);
        }
        out.flush();
    }

    private void dispatch(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (Exception e) {
            CyneTorLog.w(this, "Socket message is not JSON");
            return;
        }
        // A missing type reads as an empty string and a missing data object as an empty one.
        // Untyped messages therefore go to onMessage, and typed handlers always get an object.
        String type = message.optString("type");
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        if (type.equals("environment_updated")) {
            notifyListenersOnUiThread("onEnvironmentUpdated");
        } else if (type.equals("navigation")) {
            notifyListenersOnUiThread("onNavigationRequest", data);
        } else if (type.equals("ui_config_updated")) {
            notifyListenersOnUiThread("onUIConfigUpdated");
        } else if (type.equals("venues_changed")) {
            notifyListenersOnUiThread("onVenuesChanged", data);
        } else if (type.equals("personas_changed")) {
            notifyListenersOnUiThread("onPersonasChanged", data);
        } else if (type.equals("orders_updated")) {
            notifyListenersOnUiThread("onOrdersUpdated", data);
        } else {
            // Unknown types pass the whole message, not just its data.
            notifyListenersOnUiThread("onMessage", message);
        }
    }
}
