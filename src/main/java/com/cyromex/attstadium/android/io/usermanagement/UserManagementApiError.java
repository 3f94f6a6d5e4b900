/*
 * Defines the unchecked error thrown by the user-management calls, built through static factories
 * that record whether the cause was a network failure.
 */
package com.cyromex.attstadium.android.io.usermanagement;

import java.io.IOException;

public class UserManagementApiError  extends RuntimeException{

	  /**
	   * Only this factory sets the network flag; the url is not used, and the message is taken
	   * from the IO exception.
	   */
	  public static  UserManagementApiError networkError(String url, IOException exception) {
		    return new UserManagementApiError(exception.getMessage(), true, exception);
		  }

		  /**
		   * The message is taken from the cause, not from body.
		   */
		  public static UserManagementApiError conversionError(String body, Exception exception) {
		    return new UserManagementApiError(exception.getMessage(), false, exception);
		  }

		  /**
		   * No cause is attached; body becomes the message.
		   */
		  public static  UserManagementApiError httpError(String body) {
		    return new UserManagementApiError(body,  false ,null);
		  }

		  public static  UserManagementApiError unexpectedError(String url, Throwable exception) {
		    return new UserManagementApiError(exception.getMessage(), false, exception);
		  }


		  private final boolean networkError;
		  UserManagementApiError(String body, boolean networkError, Throwable exception) {
		    super(body, exception);
		    this.networkError = networkError;
		  }

		  
		/**
		 * Returns {@code true} if the exception was caused by a network error.
		 */
		public boolean isNetworkError() {
			return networkError;
		}
}
