/*
 * Callback base whose empty handlers let callers override only the outcomes they need.
 */
package com.cynetor.vnshared.logic;

public class LogicCallback {

    public void onProcessing(Object message)
    {
    }

    public void onResult(Object jsonObject)
    {
    }

    public void onFail(Object errorMessage)
    {
    }
}
