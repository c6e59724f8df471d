/*
 * Immutable pair of a long timestamp and a LogSink, set once in the constructor and only read
 * afterwards.
 */
package app.device.info;

import app.logging.LogSink;

public class TimedValue {

    private final long timestamp;
    private final LogSink value;

    public TimedValue(long timestamp, LogSink value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LogSink getValue() {
        return value;
    }
}
