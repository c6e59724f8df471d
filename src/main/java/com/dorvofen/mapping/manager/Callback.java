package com.dorvofen.mapping.manager;

/**
 * Receives the result of an asynchronous call
 *
 * @param <T> the result type
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Throwable t);
}
