/*
 * Callback type that receives elements one at a time; Provider publishes to it.
 */
package com.weltazo.wflibrary.common;

public interface Consumer<T> {
    void consume(T element);
}
