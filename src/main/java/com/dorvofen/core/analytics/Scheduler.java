/*
 * Has no methods; FirebaseScheduler is the implementation shown.
 */
package com.dorvofen.core.analytics;

public interface Scheduler {

}
