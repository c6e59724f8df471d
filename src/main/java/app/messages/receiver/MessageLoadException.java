package app.messages.receiver;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Thrown when a message cannot be loaded.
 */
class MessageLoadException extends IOException {

    MessageLoadException(@NonNull String message) {
        super(message);
    }
}
