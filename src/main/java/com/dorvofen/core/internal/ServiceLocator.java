/*
 * Holds process-wide instances: a lazily created singleton owning one SqliteEventStore, a network
 * info provider taken from the static field or freshly created, and a factory for new
 * CoreModuleManager objects.
 */
package com.dorvofen.core.internal;

import com.dorvofen.core.CoreModuleManager;

public final class ServiceLocator {
    // singleton instance
    private static ServiceLocator instance;
    private SqliteEventStore eventStore;

    private static NetworkInfoProvider networkInfoProvider;

    ServiceLocator() {
    }

    public static CoreModuleManager newCoreInstance() {
        return new CoreModuleManager();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create just one store.
     */
    public static synchronized EventStore getEventStore() {
        ServiceLocator l = ServiceLocator.getInstance();
        if (l.eventStore == null) {
            l.eventStore = new SqliteEventStore();
        }
        return l.eventStore;
    }

    public static NetworkInfoProvider getNetworkInfoProvider() {

        return networkInfoProvider != null ? networkInfoProvider : new SystemNetworkInfoProvider();
    }


    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

}
