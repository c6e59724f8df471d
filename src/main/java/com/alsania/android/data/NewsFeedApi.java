/*
 * Makes one Retrofit GET of news-xml and returns the raw Response, so callers read the status,
 * headers and body.
 */
package com.alsania.android.data;

import retrofit2.Response;

import okhttp3.ResponseBody;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface NewsFeedApi {
    @GET("news-xml")
    Observable<Response<ResponseBody>> getNewsXml();
}
