package com.weltazo.wflibrary.server;

import android.util.Log;

import com.weltazo.wflibrary.common.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Base for one HTTP round trip. A subclass turns the response bytes into a ProtocolType in
 * parseResponse(), then turns that into a ReturnType in processMessage().
 */
public abstract class ServerRequest<ProtocolType, ReturnType>
{
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = ServerRequest.class.getSimpleName();
	
	protected enum RequestType {HTTP_GET, HTTP_POST};

	private HttpUriRequest request;
	private InputStream responseStream;

	private final String url;
	private final RequestType type;
	
	/** Flag for whether or not this request has been cancelled. */
	private volatile boolean cancelled = false;

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	ServerRequest(String url, RequestType type)
	{
		this.url = url;
		this.type = type;
	}
	
	/**
	 * Requests default to POST when no type is given.
	 */
	ServerRequest(String url)
	{
		this(url, RequestType.HTTP_POST);
	}

	/**
	 * Cancel this request.
	 */
	public synchronized void cancel()
	{
		// The flag is set before aborting. When the abort makes execute() fail, execute() then
		// sees cancelled and returns null instead of throwing.
		cancelled = true;

		if (request != null)
		{
			request.abort();
			request = null;
		}

		if (responseStream != null)
		{
			try {
				responseStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			responseStream = null;
		}
	}

	/**
	 * Simple helper method that checks if this request has been cancelled
	 * @throws com.weltazo.wflibrary.server.ServerRequestException.RequestCancelledException - if this request has been cancelled.
	 */
	protected void throwExceptionIfCancelled() throws ServerRequestException.RequestCancelledException
	{
		if (cancelled)
		{
			throw new ServerRequestException.RequestCancelledException();
		}
	}

	/**
	 * Receives the response body, already un-gzipped when the server sent gzip encoding. The
	 * stream is closed by execute() afterwards.
	 */
	protected abstract ProtocolType parseResponse(InputStream responseStream) throws Exception;

	protected abstract ReturnType processMessage(ProtocolType proto) throws Exception;

	/**
	 * Performs the actual request. This method takes care of forming and sending the request and parsing the response.
	 * A POST request body is built from appendNameValuePairs() and getEntity(), which a subclass may override.
	 * The response is parsed using the parseResponse() method that is implemented by a subclass. Finally
	 * the processMessage() method that is implemented by a subclass is executed after a successful response.
	 * @return the result of processMessage(), or null if the response could not be verified or the request was cancelled.
	 * @throws ServerRequestException - if the request fails and has not been cancelled.
	 */
	public ReturnType execute() throws ServerRequestException
	{
		ReturnType result = null;

		// Perform the request and get the response stream
		try
		{
			if (type == RequestType.HTTP_POST)
			{
				HttpPost postRequest = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				appendNameValuePairs(nameValuePairs);

				if (DEBUG)
				{
					Log.i(LOG_TAG, "URL: " + url);
					Log.v(LOG_TAG, "NVPs:");
					printNameValuePairs(nameValuePairs);
				}

				// The entity is built after appendNameValuePairs(), so it contains every pair a
				// subclass added.
				postRequest.setEntity(getEntity(nameValuePairs));

				request = postRequest;
			}
			else if (type == RequestType.HTTP_GET)
			{
				request = new HttpGet(url);
			}

			HttpResponse response;
			try
			{
				response = HttpManager.execute(request);
			}
			catch (IOException e)
			{
				if (DEBUG) e.printStackTrace();
				// The request is aborted so its connection is released before the failure is
				// reported as a ConnectionException.
				request.abort();
				throw new ServerRequestException.ConnectionException("Error executing POST request", e);
			}

			// Any status other than 200 throws here. False comes back only when the response or
			// its status line is null.
			if (verifyResponseCode(response))
			{
				responseStream = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The encoding is matched case-insensitively, so "GZIP" and "gzip" both get
				// decompressed.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
				{
					responseStream = new GZIPInputStream(responseStream);
				}
			}
			else
			{
				// The unused entity is drained, and null is returned without calling
				// parseResponse().
				response.getEntity().consumeContent();
				return result;
			}

			// Do nothing if request has been cancelled
			throwExceptionIfCancelled();

			// RequestCancelledException from the check above is not a ServerRequestException. It
			// lands in the catch below and yields null because cancelled is set.
			ProtocolType message = parseResponse(responseStream);

			result = processMessage(message);
		}
		catch (Exception e)
		{
			if (DEBUG)
			{
				Log.e(LOG_TAG, "Error while executing ServerRequest");
				Log.e(LOG_TAG, getType() + ": " + e.getClass().getSimpleName());
				Log.e(LOG_TAG, "Server Exception: " + e.getMessage());
				e.printStackTrace();
			}

			if (request != null)
			{
				request.abort();
			}

			// Once cancelled, every failure, including errors caused by the abort itself, ends as
			// a null result rather than an exception.
			if (cancelled)
			{
				return result;
			}

			// Exceptions thrown by verifyResponseCode() or by a subclass keep their specific type.
			if (e instanceof ServerRequestException)
			{
				throw (ServerRequestException) e;
			}
			else if (e instanceof ClientProtocolException || e instanceof UnsupportedEncodingException)
			{
				throw new ServerRequestException.BadRequestException(e);
			}
			else if (e instanceof IOException || e instanceof IllegalStateException)
			{
				// Read errors from the body, including a malformed gzip stream, are reported as a
				// parse failure.
				throw new ServerRequestException("Unable to parse returned protocol buffer", e);
			}
			else
			{
				throw new ServerRequestException(e);
			}
		}
		finally
		{
			// Runs on every path, including the early return for an unverified response.
			StreamHelper.closeStream(responseStream);
		}

		return result;
	}

	/**
	 * Called only for POST requests. Pairs added here become the form body.
	 */
	protected void appendNameValuePairs(List<NameValuePair> nameValuePairs) throws Exception
	{
		// Do nothing, override if need be
	}

	/**
	 * Called only for POST. The default form-encodes the pairs, and an override may send a
	 * different body.
	 */
	protected HttpEntity getEntity(List<NameValuePair> nameValuePairs) throws Exception
	{
		return new UrlEncodedFormEntity(nameValuePairs);
	}
	
	private void printNameValuePairs(Iterable<NameValuePair> nameValuePairs)
	{
		for (NameValuePair nvp : nameValuePairs)
		{
			// Credential and security-question fields are never logged.
			if (!(nvp.getName().equals("auth") ||  nvp.getName().equals("password")
					|| nvp.getName().equals("password2") || nvp.getName().equals("username")
					|| nvp.getName().equals("question") || nvp.getName().equals("answer")
					|| nvp.getName().equals("newPassword") || nvp.getName().equals("confirmPassword")))
			{
				if (DEBUG)
				{
					Log.v(LOG_TAG, " - " + nvp.getName() + "=" + nvp.getValue());
				}
			}
		}
	}
				
	/** 
	 * Verifies the response code that is returned from the server
	 * @param response - response object containing the HTTP respones code
	 * @return true if the returned response code is 200, false otherwise
	 * @throws com.weltazo.wflibrary.server.ServerRequestException.BadRequestException - if the server returned a 400 HTTP error code.
	 * @throws com.weltazo.wflibrary.server.ServerRequestException.ServerException - if the server returned a 500 HTTP error code.
	 * @throws com.weltazo.wflibrary.server.ServerRequestException.ConnectionException - if the server returned any other HTTP error code.
	 */
	private boolean verifyResponseCode(HttpResponse response) throws ServerRequestException
	{
		// Only 200 counts as success. A 204, for example, throws ConnectionException("HTTP ERROR
		// 204 - ...").
		boolean success = false;
		
		if (response == null || response.getStatusLine() == null)
		{
			if (DEBUG) Log.w(LOG_TAG, getType() + " response or response status = null");			
		}
		else
		{
			int responseCode = response.getStatusLine().getStatusCode();

			if (DEBUG) Log.i(LOG_TAG, getType() + " response code: " + responseCode);

			if (responseCode == 200)
			{
				if (DEBUG) Log.i(LOG_TAG, getType() + " " + responseCode + ": Response code OK");
				success = true;
			}
			else if (responseCode == 400)
			{
				throw new ServerRequestException.BadRequestException(response.getStatusLine().getReasonPhrase());
			}
			else if (responseCode == 500)
			{
				throw new ServerRequestException.ServerException(response.getStatusLine().getReasonPhrase());
			}
			else
			{
				throw new ServerRequestException.ConnectionException("HTTP ERROR " + responseCode + " - " + response.getStatusLine().getReasonPhrase());
			}
		}
		
		return success;
	}

	/**
	 * The subclass name is used as the log prefix.
	 */
	private String getType()
	{
		return getClass().getSimpleName();
	}
}
