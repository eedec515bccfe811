/*
 * Contract for a string-keyed cache that is filled from streams and lists its keys.
 */
package com.vn.daltenor.iinterface;

import java.io.InputStream;
import java.util.List;

public interface ICache<T> {
    void put(String key, InputStream inputStream);

    T createNew(String key);

    T get(String key);

    List<String> getKeySet();
}
