/*
 * Declares a store that gets, puts and removes Serializable values by string key.
 */
package com.helpshift.common.storage;

import java.io.Serializable;

public interface KeyValueStore {
    Serializable get(String key);
    void put(String key, Serializable value);
    void remove(String key);
}
