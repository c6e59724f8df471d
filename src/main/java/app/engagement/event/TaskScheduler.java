/*
 * Declares a public interface with no methods, so any class can implement it without adding code.
 */
package app.engagement.event;

public interface TaskScheduler {
    
}
