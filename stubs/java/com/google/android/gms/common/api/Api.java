// Stand-in for Google Play services' com.google.android.gms.common.api.Api: an API that a
// stand-in GoogleApiClient is built with (the builder does not keep it).
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
