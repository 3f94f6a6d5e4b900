/*
 * Defines the checked exceptions that server requests report failures with: a base
 * ServerRequestException with nested subtypes naming the failure, plus four nested types that
 * extend Exception directly. In ServerRequest.execute, HTTP 400 and protocol or encoding errors
 * become BadRequestException, HTTP 500 becomes ServerException, other non-200 codes and send
 * failures become ConnectionException, and other failures are wrapped in the base type. Each
 * constructor forwards to the matching Exception constructor.
 */
package com.weltazo.wflibrary.server;

/**
 * Catching this type covers every failure execute() throws, because execute rethrows its own
 * subtypes and wraps anything else in this class.
 */
public class ServerRequestException extends Exception
{
	public ServerRequestException() {}

	public ServerRequestException(String msg)
	{
		super(msg);
	}

	public ServerRequestException(Throwable ex)
	{
		super(ex);
	}

	public ServerRequestException(String msg, Throwable ex)
	{
		super(msg, ex);
	}

	/**
	 * Thrown for HTTP 400 with the status reason phrase as message, and wrapping a
	 * ClientProtocolException or UnsupportedEncodingException.
	 */
	public static class BadRequestException extends ServerRequestException
	{
		public BadRequestException() {}

		public BadRequestException(String msg)
		{
			super(msg);
		}

		public BadRequestException(Throwable ex)
		{
			super(ex);
		}

		public BadRequestException(String msg, Throwable ex)
		{
			super(msg, ex);
		}
	}

	/**
	 * Thrown for any status other than 200, 400 or 500, with a message such as "HTTP ERROR 404 -
	 * Not Found", and when HttpManager.execute throws an IOException.
	 */
	public static class ConnectionException extends ServerRequestException
	{
		public ConnectionException() {}

		public ConnectionException(String msg)
		{
			super(msg);
		}

		public ConnectionException(Throwable ex)
		{
			super(ex);
		}

		public ConnectionException(String msg, Throwable ex)
		{
			super(msg, ex);
		}
	}

	/**
	 * Thrown for HTTP 500, carrying the server's reason phrase.
	 */
	public static class ServerException extends ServerRequestException
	{
		public ServerException() {}

		public ServerException(String msg)
		{
			super(msg);
		}

		public ServerException(Throwable ex)
		{
			super(ex);
		}

		public ServerException(String msg, Throwable ex)
		{
			super(msg, ex);
		}
	}

	public static class DatabaseOperationException extends ServerRequestException
	{
		public DatabaseOperationException() {}

		public DatabaseOperationException(String msg)
		{
			super(msg);
		}

		public DatabaseOperationException(Throwable ex)
		{
			super(ex);
		}

		public DatabaseOperationException(String msg, Throwable ex)
		{
			super(msg, ex);
		}
	}

	public static class UpgradeRequiredException extends ServerRequestException
	{
		public UpgradeRequiredException() {}

		public UpgradeRequiredException(String msg)
		{
			super(msg);
		}

		public UpgradeRequiredException(Throwable ex)
		{
			super(ex);
		}

		public UpgradeRequiredException(String msg, Throwable ex)
		{
			super(msg, ex);
		}
	}

	/**
	 * Exception thrown if a Wifi scan times out
	 */
	public static class WifiScanTimeout extends Exception
	{
		public WifiScanTimeout()
		{
			super();
		}

		public WifiScanTimeout(String message)
		{
			super(message);
		}

		public WifiScanTimeout(Throwable innerException)
		{
			super(innerException);
		}

		public WifiScanTimeout(String message, Throwable innerException)
		{
			super(message, innerException);
		}
	}

	/**
	 * Exception thrown if location services are not enabled on the device.
	 */
	public static class LocationServicesNotEnabledException extends Exception
	{
		public LocationServicesNotEnabledException()
		{
			super();
		}

		public LocationServicesNotEnabledException(String message)
		{
			super(message);
		}

		public LocationServicesNotEnabledException(Throwable innerException)
		{
			super(innerException);
		}

		public LocationServicesNotEnabledException(String message, Throwable innerException)
		{
			super(message, innerException);
		}
	}

	/**
	 * Like the two types above, this extends Exception rather than ServerRequestException, so a
	 * catch of ServerRequestException does not catch it.
	 */
	public static class NoLocationException extends Exception
	{
		public NoLocationException()
		{
			super();
		}

		public NoLocationException(String message)
		{
			super(message);
		}

		public NoLocationException(Throwable innerException)
		{
			super(innerException);
		}

		public NoLocationException(String message, Throwable innerException)
		{
			super(message, innerException);
		}
	}

	/**
	 * Thrown by throwExceptionIfCancelled after cancel() sets the flag; execute catches it in its
	 * general handler and, since the flag is set, returns null instead of rethrowing.
	 */
	public static class RequestCancelledException extends Exception
	{
		public RequestCancelledException()
		{
			super();
		}

		public RequestCancelledException(String message)
		{
			super(message);
		}

		public RequestCancelledException(Throwable innerException)
		{
			super(innerException);
		}

		public RequestCancelledException(String message, Throwable innerException)
		{
			super(message, innerException);
		}
	}
}
