package app.engagement.callback;

public interface Callback<T> {
    /**
     * Called if the invocation was successful.
     *
     * @param object The return value.
     */
    void onSuccess(T object);

    /**
     * Called if the invocation was not successful.
     *
     * @param throwable Object containing more details about the failure.
     */
    void onFailure(Throwable throwable);
}
