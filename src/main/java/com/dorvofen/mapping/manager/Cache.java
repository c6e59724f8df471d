package com.dorvofen.mapping.manager;

/**
 * A string key/value store
 */
public interface Cache {

    String read(String k);

    void write(String k, String v);
}
