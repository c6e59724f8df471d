/*
 * Fans each log call out to a list of LogSinks, in the order they were added. Adding flattens
 * nested composites into their members and skips a sink already present, so each sink receives a
 * given message once.
 */
package app.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CompositeLogger implements LogSink {

    private final List<LogSink> loggers = new ArrayList<>();

    public CompositeLogger() {

    }

    public CompositeLogger(Collection<LogSink> loggers) {
        addAll(loggers);
    }

    public List<LogSink> getLoggers() {
        return loggers;
    }

    /**
     * Duplicates are judged by the sinks' equals through List.contains. A composite is never
     * stored itself; its members are added one by one, which also checks each of them against this
     * list.
     */
    public void add(LogSink logger) {
        if (logger instanceof CompositeLogger) {
            addAll(((CompositeLogger) logger).getLoggers());
        } else if (!loggers.contains(logger)) {
            loggers.add(logger);
        }
    }

    @Override
    public void logVerbose(String tag, String message, Throwable e) {
        for (LogSink logger : loggers) {
            logger.logVerbose(tag, message, e);
        }
    }

    public void addAll(Collection<LogSink> loggers) {
        for (LogSink logger : loggers) {
            add(logger);
        }
    }

    @Override
    public void logDebug(String tag, String message, Throwable e) {
        for (LogSink logger : loggers) {
            logger.logDebug(tag, message, e);
        }
    }

    @Override
    public void logInfo(String tag, String message, Throwable e) {
        for (LogSink logger : loggers) {
            logger.logInfo(tag, message, e);
        }
    }

    @Override
    public void logWarning(String tag, String message, Throwable e) {
        for (LogSink logger : loggers) {
            logger.logWarning(tag, message, e);
        }
    }

    @Override
    public void logError(String tag, String message, Throwable e) {
        for (LogSink logger : loggers) {
            logger.logError(tag, message, e);
        }
    }
}
