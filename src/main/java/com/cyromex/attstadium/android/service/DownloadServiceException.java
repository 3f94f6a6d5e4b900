package com.cyromex.attstadium.android.service;

/**
 * An error that occurs while downloading the target dbs
 */
public class DownloadServiceException extends Exception {

    /** Serial Version UID */
	private static final long serialVersionUID = -3690180975652200743L;
   
	/**
	 * Keeps the underlying failure as the cause so callers can log it.
	 */
	public DownloadServiceException(Throwable e) {
		super(e);
	}
}
