package com.cynetor.vncoredata.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.cynetor.vncoredata.CoreDataInitializer;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.CoreDataService;
import com.cyromex.attstadium.android.TestHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The core start (connectivity, environment, user) against a local server that serves the
 * environment in its protocol encoding and signs devices up only with the right consumer key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataActivitiesTest {

    private static final String KEYS = "environment-keys";
    private static final String CONSUMER_KEY = "app-consumer";

    private HttpServer m_Server;
    private String m_Base;

    @Before
    public void setUp() throws Exception {
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_Base = "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/";
        m_Server.start();
    }

    @After
    public void tearDown() {
        m_Server.stop(0);
    }

    private void serveEnvironment(String consumerKey) throws Exception {
        JSONObject env = new JSONObject()
                .put("endpoints", new JSONObject().put("secureUserApiHost", m_Base + "user/"))
                .put("settings", new JSONObject())
                .put("oauth", new JSONObject().put("android",
                        new JSONObject().put("consumerKey", consumerKey).put("consumerSecret", "app-secret")));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest((KEYS + "\n").getBytes("UTF-8"));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(env.toString().getBytes("UTF-8"));
        byte[] body = new byte[16 + data.length];
        System.arraycopy(iv, 0, body, 0, 16);
        System.arraycopy(data, 0, body, 16, data.length);
        handle("/environment", 200, Base64.encodeToString(body, Base64.DEFAULT));
        m_Server.createContext("/user/api/devices.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                boolean known = "POST".equals(exchange.getRequestMethod()) && auth != null
                        && auth.contains("oauth_consumer_key=\"" + CONSUMER_KEY + "\"");
                reply(exchange, known ? 200 : 401, known
                        ? "{\"uuid\":\"u-1\",\"oauth_token\":\"t-1\",\"oauth_token_secret\":\"s-1\"}"
                        : "{\"error_message\":\"unknown consumer\"}");
            }
        });
    }

    private void handle(String path, final int code, final String body) {
        m_Server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                reply(exchange, code, body);
            }
        });
    }

    private static void reply(HttpExchange exchange, int code, String body) {
        try {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private CoreDataModule.InitStatus start() throws Exception {
        CoreDataService cds = new CoreDataService();
        cds.checkOrganizationEnv = false;
        CoreDataInitializer.init(RuntimeEnvironment.getApplication(), cds, "App", "1.0", "dev", m_Base + "environment", KEYS);
        CoreDataModule.getInstance().start();
        TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                CoreDataModule.InitStatus status = CoreDataModule.getInstance().getInitStatus();
                return status == CoreDataModule.InitStatus.READY || status == CoreDataModule.InitStatus.FAILED;
            }
        });
        return CoreDataModule.getInstance().getInitStatus();
    }

    @Test
    public void startSignsTheDeviceUpAndBecomesReady() throws Exception {
        serveEnvironment(CONSUMER_KEY);

        assertEquals(CoreDataModule.InitStatus.READY, start());
        assertEquals(3, Environments.getInstance().getStatus());
        assertEquals(3, User.getInstance().getStatus());
        assertEquals("u-1", User.getInstance().getUserUUID());
        assertNotNull(User.getInstance().getUserAuthProvider());
    }

    @Test
    public void refusedSignUpEndsInFailedStatus() throws Exception {
        serveEnvironment("wrong-consumer");

        assertEquals(CoreDataModule.InitStatus.FAILED, start());
        assertEquals(4, User.getInstance().getStatus());
        assertTrue(User.getInstance().getUserAuthProvider() == null);
    }
}
