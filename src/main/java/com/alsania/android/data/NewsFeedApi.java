package com.alsania.android.data;

import h.r;

import okhttp3.z;

public interface NewsFeedApi {
    /**
     * This call takes no api_token, unlike every call in ApiService.
     */
    @h.z.e_2("news-xml")
    d.c.k<r<z>> getNewsXml();
}
