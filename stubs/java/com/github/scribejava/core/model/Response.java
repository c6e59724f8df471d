// Stand-in for com.github.scribejava.core.model.Response (scribejava), written for this build: the
// Twitter sign-in can't be had here, so requests are answered locally (see TwitterApi).
package com.github.scribejava.core.model;

import java.io.IOException;

/** An HTTP response: status code and body. */
public class Response {

    private final int code;
    private final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 400;
    }

    public int getCode() {
        return code;
    }

    public String getBody() throws IOException {
        return body;
    }
}
