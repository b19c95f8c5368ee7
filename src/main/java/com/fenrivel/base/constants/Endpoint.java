package com.fenrivel.base.constants;

/**
 * Game-server paths, relative to the API URL.
 */
public enum Endpoint {
    SET_PUSH_TOKEN("users/device/token");

    private final String path;

    Endpoint(String path) {
        this.path = path;
    }

    public String value() {
        return path;
    }
}
