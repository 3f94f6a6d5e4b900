/*
 * Declares a single dispose method; Provider implements it by unregistering every consumer.
 */
package com.weltazo.wflibrary.common;

public interface Disposable {
    void dispose();
}
