package com.dorvofen.core.exception;

/**
 * An unchecked Core exception.
 */
public class CoreRuntimeException extends RuntimeException {

    /**
     * Constructs a {@code CoreRuntimeException} with the specified detail message.
     *
     * @param detailMessage the detail message of this {@code CoreRuntimeException}
     */
    public CoreRuntimeException(String detailMessage) {
        // Unchecked, so callers need not declare or catch it.
        super(detailMessage);
    }
}
