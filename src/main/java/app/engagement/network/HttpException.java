/*
 * Carries a failed OkHttp response so that getMessage returns its HTTP reason phrase.
 */
package app.engagement.network;

import okhttp3.Response;

public class HttpException extends Exception {
    private final Response response;

    public HttpException(Response response){
        this.response = response;
    }

    @Override
    public String getMessage() {
        return response.message();
    }
}
