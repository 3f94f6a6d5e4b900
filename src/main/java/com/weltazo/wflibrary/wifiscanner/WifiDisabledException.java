package com.weltazo.wflibrary.wifiscanner;

/**
 * Thrown to indicate that the wifi radio on the device is turned off
 * 
 */
public class WifiDisabledException extends Exception
{

	/**
	 * Constructs a <code>WifiDisabledException</code> with no detail
	 * message.
	 */
	public WifiDisabledException()
	{
		// A checked exception, so callers must catch or declare it.
		super();
	}

	/**
	 * Constructs a <code>WifiDisabledException</code> with the specified
	 * detail message.
	 * 
	 * @param s
	 *            the detail message.
	 */
	public WifiDisabledException(String s)
	{
		super(s);
	}

	/**
	 * Creates a <code>WifiDisabledException</code> wrapping the given
	 * exception.
	 * 
	 * @param ex
	 *            <code>Throwable</code> to wrap.
	 */
	public WifiDisabledException(Throwable ex)
	{
		// Exception(Throwable) records ex as the cause and uses ex.toString() as the message, or
		// null when ex is null.
		super(ex);
	}

	/**
	 * Creates a <code>WifiDisabledException</code> with the specified
	 * detail message and wrapping the given exception.
	 */
	public WifiDisabledException(String s, Throwable ex)
	{
		super(s, ex);
	}

}
