package com.cyromex.attstadium.android.vuforia;

/**
 * AR session failure with the session's error code (0 to 7) and a readable message.
 */
public class ApplicationException extends Exception {

    private final int mCode;

    public ApplicationException(int code, String message) {
        super(message);
        mCode = code;
    }

    public String getString() {
        return "Error " + mCode + ": " + getMessage();
    }
}
