/*
 * Turns a subclass-supplied map of field names to message lists into one message for display. When
 * a ResourceProvider is given, a "zip" key wins and yields a localized string. Otherwise the first
 * list holding a non-empty message supplies the result, and null means none was found.
 */
package com.alsania.android.data.model;

import app.resources.ResourceProvider;

import com.dravovo.americafirst.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ErrorsResponse {
    public abstract Map<String, List<String>> getErrors();

    /**
     * Bit 1 of i marks the provider as omitted and replaces it with null; a non-null obj is
     * rejected with UnsupportedOperationException.
     */
    public static String getErrorMessage$default(ErrorsResponse response, ResourceProvider resourceProvider, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                resourceProvider = null;
            }
            String errorMessage = response.getErrorMessage(resourceProvider);
            return errorMessage;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getErrorMessage");
    }

    /**
     * Kotlin callers that leave out the ResourceProvider land here, as the helper above does.
     */
    public final String getErrorMessage() {
        return getErrorMessage(null);
    }

    public final String getErrorMessage(ResourceProvider res) {
        Map<String, List<String>> errors = getErrors();
        if (errors != null) {
            // Without a provider, the zip key gets no special case and falls through to the
            // generic scan.
            if (errors.containsKey("zip") && res != null) {
                return res.getString(R.string.error_zip);
            }
        }
        if (errors != null) {
            for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
                List<String> value = entry.getValue();
                if (value != null) {
                    Iterator<String> it = value.iterator();
                    while (it.hasNext()) {
                        String message = it.next();
                        if (!(message == null || message.length() == 0)) {
                            // Entries are visited in the map's iteration order, and the result is
                            // the first element of the first list that holds any non-empty
                            // message.
                            return value.get(0);
                        }
                    }
                }
            }
        }
        return null;
    }
}
