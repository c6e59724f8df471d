/*
 * Publishes the core version that CoreModule checks each module's required version against.
 */
package com.dorvofen.core;

public final class CoreVersion {
    public static final String VERSION;
    final static SharedModule.Environment moduleBuilder = SharedModule.getSharedInstance().getEnvironment();

    static {
        VERSION = "3.5.1";
    }
}
