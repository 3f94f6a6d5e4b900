/*
 * Holds a value that must be set before it is read. get throws IllegalAccessError until set or the
 * value constructor has run, and a null value still counts as set; one lock guards both fields.
 */
package com.weltazo.wflibrary.common;

public final class MandatoryElement<T> {
    private T element;
    private boolean isSet;

    private Object lock = new Object();

    public MandatoryElement() {
        this.isSet = false;
    }

    public MandatoryElement(T element) {
        this.element = element;
        this.isSet = true;
    }

    public void set(T element) {
        synchronized (lock) {
            this.element = element;
            this.isSet = true;
        }
    }

    public T get() {
        synchronized (lock) {
            if (isSet) return element;
            else throw new IllegalAccessError("Mandatory element not set");
        }
    }
}
