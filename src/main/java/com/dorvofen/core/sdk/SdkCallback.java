package com.dorvofen.core.sdk;

/**
 * Generic callback.
 */
public interface SdkCallback<T> {

    /**
     * Called on success.
     *
     * @param response Response data
     */
    void onSuccess(T response);

    /**
     * Called on failure.
     *
     * @param exception Error
     */
    void onFailure(Throwable exception);
}
