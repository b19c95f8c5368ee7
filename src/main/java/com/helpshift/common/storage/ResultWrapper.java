/*
 * Immutable pair of a success flag and a value of type T. Both are fixed at construction and are
 * set independently of each other.
 */
package com.helpshift.common.storage;

public class ResultWrapper<T> {

    private final T value;
    private final boolean ok;

    public ResultWrapper(boolean ok, T value) {
        this.ok = ok;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean isOk() {
        return ok;
    }
}
