// Stand-in for com.github.scribejava.core.model.Response (scribejava), written for this build: the
// Twitter sign-in can't be had here, so requests are answered locally (see TwitterApi).
package com.github.scribejava.core.model;

import java.io.IOException;
import java.util.Map;

/** An HTTP response: status code and message, headers and body. */
public class Response {

    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final String body;

    public Response(int code, String message, Map<String, String> headers, String body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 400;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public String getBody() throws IOException {
        return body;
    }

    @Override public String toString() {
        return "Response{code=" + code + ", message='" + message + "', body='" + body + "'}";
    }
}
