// Stand-in for the vendor SDK class com.dorvofen.core.exceptions.PwException (binary SDK, not served):
// the checked error of the SDK's calls.
package com.dorvofen.core.exceptions;

public class PwException extends Exception {

    public PwException(String message) {
        super(message);
    }

    public PwException(String message, Throwable cause) {
        super(message, cause);
    }
}
