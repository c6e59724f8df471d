// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.Constraint, which no registry
// serves. The stand-in driver runs a job without waiting for its constraints.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;

    private Constraint() {
    }
}
