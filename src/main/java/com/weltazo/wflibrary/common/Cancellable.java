/*
 * Declares a single cancel method that takes an interruption flag and returns a boolean.
 */
package com.weltazo.wflibrary.common;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
