package app.campaign;

/**
 * Interface defining the expected return route for a response
 * @param <T> type of expected response
 */
public interface ResultCallback<T> {
    /**
     * Result if request is successful
     * @param response response value
     */
    void onSuccess(T response);

    /**
     * result when request is unsuccesful
     * @param error result throwable
     */
    void onFailure(Throwable error);
}
