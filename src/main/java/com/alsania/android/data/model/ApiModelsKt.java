/*
 * Holds a private constant equal to the "zip" key, which ErrorsResponse checks by literal.
 */
package com.alsania.android.data.model;

public final class ApiModelsKt {
    private static final String ERROR_ZIP = "zip";
}
