/*
 * Component whose constructor builds a JWTAuthInterceptor from the given context; loading the
 * class also parses a JSON media type.
 */
package com.dorvofen.core.sdk;

import android.content.Context;

import com.dorvofen.core.internal.JWTAuthInterceptor;

import okhttp3.MediaType;

class ApiModule implements Component {

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    public ApiModule(Context context){
        new JWTAuthInterceptor(context);
    }
}
