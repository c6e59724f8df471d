package com.dorvofen.core.exception;

/**
 * A checked Core exception.
 */
public class CoreException extends Exception {

    /**
     * Constructs a {@code CoreException} with the specified detail message.
     *
     * @param detailMessage the detail message of this {@code CoreException}
     */
    public CoreException(String detailMessage) {
        // Checked, so callers must declare or catch it.
        super(detailMessage);
    }
}
