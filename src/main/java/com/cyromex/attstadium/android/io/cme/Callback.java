/*
 * Callback contract for CME requests: parse the raw JSON, then report the outcome.
 */
package com.cyromex.attstadium.android.io.cme;

public interface Callback<T>{
	
  public void success(T _deserializedObject);
  public void failure(String _errorMessage);
  public T deserialize(String json);
}
