/*
 * Sends JSON requests over HttpURLConnection to a base URL, and can AES-encrypt the outgoing
 * parameters and decrypt responses the server marks as encrypted. Each of get, post, put and
 * delete calls sendRequest. That method builds the auth header and the URL, sets the headers,
 * writes any body and reads the response; its finally block then checks the status and
 * disconnects. GET and DELETE carry the parameters in the query string, while other methods send
 * them as the body. The encryption key comes from the session object returned by
 * PwCoreSession.getInstance().
 */
package com.cyromex.attstadium.android.io.usermanagement;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.ServerUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

public class PWCoreAPI {
    /**
     * Sent on each request to say whether its parameters are encrypted, and read back from each
     * response to decide whether to decrypt the body.
     */
    private static final String ENCRYPTION_HEADER = "X-Encrypted";
    private static final String AUTH_HEADER = "X-Auth";
    private static final String ENCODING = "UTF-8";
    private static final String ENCRYPTION_ALGORIGHM = "AES/CBC/PKCS7Padding";
    private static final String KEY_SPEC = "AES";

    private String mTag = getClass().getName();
    private String mBaseURL;
    /**
     * Controls only the encryption of what is sent; whether a response is decrypted depends on
     * that response's own X-Encrypted header.
     */
    private boolean mEncryptionEnabled = false;

    public PWCoreAPI(String baseURL) {
        mBaseURL = baseURL;
    }

    public PWCoreAPI(String baseURL, String tag) {
        mBaseURL = baseURL;
        mTag = tag;
    }

    public PWCoreAPI(String baseURL, boolean encryptionEnabled, String tag) {
        mBaseURL = baseURL;
        mTag = tag;
        mEncryptionEnabled = encryptionEnabled;
    }

    /**
     * Returns the response body text, already decrypted when the server marked it encrypted; the
     * result is null when the body could not be read but the status was 200 or 202.
     */
    public String get(String endPoint, JSONObject parameters) throws UserManagementApiError {
        return sendRequest("GET", endPoint, parameters);
    }

    public String post(String endPoint, JSONObject parameters) throws UserManagementApiError {
        return sendRequest("POST", endPoint, parameters);
    }

    public String put(String endPoint, JSONObject parameters) throws UserManagementApiError {
        return sendRequest("PUT", endPoint, parameters);
    }

    public String delete(String endPoint, JSONObject parameters) throws UserManagementApiError {
        return sendRequest("DELETE", endPoint, parameters);
    }

    /**
     * The header comes from ServerUtilities.getAuthenticationHeader, which is given the method and
     * the parameters' JSON text, or null when there are no parameters; the log records only
     * whether a header exists.
     */
    private String getAuthHeader(String httpMethod, JSONObject parameters) {
        String parametersString = null;
        if(parameters != null) {
            parametersString = parameters.toString();
        }

        String signature = httpMethod + "&" + PwCoreSession.getInstance().getAccessKey() + "&" +
                ServerUtilities.getTimeStampInSeconds() + "&" + parametersString;

        PwLog.d(mTag, "signature computed for " + httpMethod);
        String header = ServerUtilities.getAuthenticationHeader(httpMethod, parametersString);
        PwLog.d(mTag, "getAuthHeader = " + (header != null ? "<redacted>" : null));
        return header;
    }

    /**
     * GET and DELETE carry the whole JSON object as the query string, with no key name; for
     * example, endPoint /users with {"id":1} and no encryption gives the base URL plus
     * /users?%7B%22id%22%3A1%7D.
     */
    private String constructURL(String httpMethod, String endPoint, JSONObject parameters) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder();
        url.append(mBaseURL);
        url.append(endPoint);

        if ((httpMethod.equals("GET") || httpMethod.equals("DELETE")) && parameters != null) {
            String params = "";
            try {
                if(mEncryptionEnabled) {
                    // Encrypted output is hex text, so it needs no further URL encoding.
                    params = encryptData(parameters.toString(), PwCoreSession.getInstance().getEncryptionKey());
                } else {
                    params = URLEncoder.encode(parameters.toString(), ENCODING);
                }
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
                // This IllegalStateException reaches sendRequest's general catch and becomes an
                // unexpected error; no connection has been opened yet at this point.
                throw new IllegalStateException("Failed to encrypt query parameters", e);
            }
            url.append("?").append(params);
        }

        return url.toString();
    }

    /**
     * Must run before sendParameters, because the method and headers can't be changed once the
     * output stream has been opened.
     */
    private void setRequestHeaders(String httpMethod, HttpURLConnection connection, String authHeader) {
        try {
            connection.setRequestMethod(httpMethod);
        } catch (ProtocolException e) {
            // A rejected method is only printed, so the connection keeps its default method, GET.
            e.printStackTrace();
        }

        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty(AUTH_HEADER, authHeader);
        connection.setRequestProperty("Accept-Encoding", "");
        // Content-Type has this value whether or not encryption is on; the X-Encrypted header is
        // what tells the two cases apart.
        connection.setRequestProperty("Content-Type", "application/json-encrypted");
        connection.setRequestProperty(ENCRYPTION_HEADER, mEncryptionEnabled ? "true" : "false");
    }

    /**
     * Writes a body only for methods other than GET and DELETE that have non-null parameters;
     * getting the output stream opens the connection.
     */
    private void sendParameters(String httpMethod, HttpURLConnection connection, JSONObject parameters) throws IOException {
        if (!httpMethod.equals("GET") && !httpMethod.equals("DELETE") && (parameters != null)) {
            // setDoOutput must come before getOutputStream; sendRequest's finally block also reads
            // this flag to tell whether a body went out.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            try {
                String body = mEncryptionEnabled ? encryptData(parameters.toString(), PwCoreSession.getInstance().getEncryptionKey()) : parameters.toString();
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(body);
                wr.flush();

            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException |
                    InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
                throw new IllegalStateException("Failed to encrypt request body", e);
            }

        }
    }

    /**
     * Lines are joined without separators, so any newlines in the body are dropped. getInputStream
     * throws for error statuses; that is logged here and leaves the result null, and sendRequest's
     * status check then deals with it.
     */
    private String getURLResponseFromServer(HttpURLConnection connection) {
        String dataFromServer = null;

        try {
            InputStream is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            dataFromServer = sb.toString();
        } catch (Exception e) {
            PwLog.e(mTag, "Failed to get response from server.", e);
        }

        // A decryption failure becomes an IllegalStateException, which sendRequest turns into an
        // unexpected error unless its status check throws one that replaces it.
        String encryption = connection.getHeaderField(ENCRYPTION_HEADER);
        if (encryption != null && encryption.equalsIgnoreCase("true")) {
            try {
                dataFromServer = decryptData(dataFromServer, PwCoreSession.getInstance().getEncryptionKey());
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new IllegalStateException("Failed to decrypt response", e);
            }
        }

        return dataFromServer;
    }

    /**
     * Reads the error stream the same way as a normal body; any failure while reading is logged
     * and leaves the result null.
     */
    private String getErrorResponseFromServer(InputStream inputStream) {
        String dataFromServer = null;

        try {
            InputStream is = new BufferedInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            dataFromServer = sb.toString();
        } catch (Exception e) {
            PwLog.e(mTag, "Failed to get response from server.", e);
        }

        return dataFromServer;
    }

    /**
     * The steps run in a fixed order: auth header, URL, headers, body, response. The finally block
     * then reads the status, and an exception thrown there replaces any result or exception from
     * the try and catch blocks.
     */
    private String sendRequest(String httpMethod, String endPoint, JSONObject parameters) throws UserManagementApiError {
        String xAuthHeader = getAuthHeader(httpMethod, parameters);
        HttpURLConnection theUrlConnection = null;
        String dataFromServer = "";

        try {
            String constructedUrl = constructURL(httpMethod, endPoint, parameters);
            PwLog.d(mTag, "Sending " + httpMethod + " request to " + constructedUrl);

            theUrlConnection = (HttpURLConnection) new URL(constructedUrl).openConnection();
            setRequestHeaders(httpMethod, theUrlConnection,xAuthHeader);
            sendParameters(httpMethod, theUrlConnection, parameters);

            dataFromServer = getURLResponseFromServer(theUrlConnection);
            PwLog.d(mTag, "dataFromServer" + dataFromServer);

        } catch(MalformedURLException e) {
            PwLog.e(mTag, "Malformed URL Exception.", e);
            throw UserManagementApiError.unexpectedError("Malformed URL", e);
        }catch(IOException e) {
            PwLog.e(mTag, "IO Exception.", e);
            throw UserManagementApiError.networkError(theUrlConnection.getURL().toString(), e);
        } catch(Exception e) {
            e.printStackTrace();
            PwLog.e(mTag, "Unknown exception.", e);
            if (theUrlConnection != null) {
                throw UserManagementApiError.unexpectedError(theUrlConnection.getURL().toString(), e);
            }
            throw UserManagementApiError.unexpectedError(endPoint, e);
        } finally {
            // No connection was opened, so there is no status to check
            if (theUrlConnection != null) {
                try {
                    int statusCode = theUrlConnection.getResponseCode();
                    Log.d("STATUS CODE", String.valueOf(statusCode));
                    // Only 200 and 202 count as success; for example, 201 or 204 still throws an
                    // HTTP error that carries the server's message.
                    if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_ACCEPTED) {
                        PwLog.d(mTag, "sendRequest: statusCode = " + statusCode);
                        String errorMessage = getErrorMessage(theUrlConnection);
                        PwLog.d(mTag, "sendRequest:" + errorMessage);
                        // Because it is thrown from finally, this replaces a return value already
                        // set or an exception already in flight, so a failing status takes
                        // precedence over both.
                        throw UserManagementApiError.httpError(errorMessage);
                    }
                } catch (IOException e) {
                    // When no body was written, the IOException is only logged, and the method
                    // goes on with whatever the try block produced.
                    PwLog.e(mTag, "IO Exception.", e);
                    // A request whose body went out but whose status can't be read failed on the
                    // network, as one whose connection can't be opened does.
                    if (theUrlConnection.getDoOutput()) {
                        throw UserManagementApiError.networkError(theUrlConnection.getURL().toString(), e);
                    }
                } finally {
                    // Runs after the status check even when that check throws, so an opened
                    // connection is disconnected in every case.
                    theUrlConnection.disconnect();
                }
            }
        }

        return dataFromServer;
    }

    /**
     * Returns the message member when the error body is a JSON object that has one; for example,
     * {"message":"Bad token","code":7} gives Bad token. Otherwise it returns the raw body text, or
     * null if the body could not be read.
     */
    private String getErrorMessage(HttpURLConnection theUrlConnection) {
        String error = getErrorResponseFromServer(theUrlConnection.getErrorStream());
        try {
            JsonParser parser = new JsonParser();
            JsonElement parsedError = error != null ? parser.parse(error) : null;
            if (parsedError != null && parsedError.isJsonObject()) {
                JsonObject errorAsJsonObject = parsedError.getAsJsonObject();
                if (errorAsJsonObject.has("message")) {
                    error = errorAsJsonObject.get("message").getAsString();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Each call draws a fresh random 16-byte IV and returns the hex IV followed by the hex
     * ciphertext; the hex key must decode to 16, 24 or 32 bytes for AES. For example, the 8-byte
     * text {"id":1} pads to one 16-byte block, giving 32 hex characters of IV plus 32 of
     * ciphertext, 64 in all.
     */
    @SuppressLint("TrulyRandom")
    private String encryptData(String unencrypted, String encryptionKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        byte[] key = Hex.decode(encryptionKey);
        SecretKeySpec skey = new SecretKeySpec(key, KEY_SPEC);
        Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORIGHM);
        SecureRandom random = new SecureRandom();
        byte[] initVector = new byte[16];
        random.nextBytes(initVector);
        IvParameterSpec ivspec = new IvParameterSpec(initVector);
        cipher.init(Cipher.ENCRYPT_MODE, skey, ivspec);
        // PKCS7 padding always adds 1 to 16 bytes, so a 16-byte input becomes 32 bytes of
        // ciphertext.
        byte[] encryptedBytes = cipher.doFinal(unencrypted.getBytes(ENCODING));
        String encrypted = new String(Hex.encode(encryptedBytes));

        // Hex-encoded IV followed by the hex-encoded ciphertext
        return new String(Hex.encode(initVector)) + encrypted;
    }

    private String decryptData(String encrypted, String encryptionKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {

        // The key is decoded and the cipher chosen the same way as in encryptData; the text is the
        // hex-encoded IV followed by the hex-encoded ciphertext.
        byte[] key = Hex.decode(encryptionKey);
        SecretKeySpec skey = new SecretKeySpec(key, KEY_SPEC);
        Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORIGHM);
        byte[] encryptedBytes = Hex.decode(encrypted);
        // The first 16 decoded bytes are the IV and the rest is the ciphertext; for example, 128
        // hex characters give 64 bytes, which is a 16-byte IV and 48 bytes to decrypt.
        cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(encryptedBytes, 0, 16));
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes, 16, encryptedBytes.length - 16);
        // The plaintext is decoded as UTF-8, matching how encryptData encodes its input.
        String decrypted = new String(decryptedBytes, ENCODING);

        return decrypted;
    }
}
