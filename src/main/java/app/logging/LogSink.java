/*
 * Adds no methods, so app sinks can be used wherever Logger is expected.
 */
package app.logging;

import com.dorvofen.core.Logger;

public interface LogSink extends Logger {
}
