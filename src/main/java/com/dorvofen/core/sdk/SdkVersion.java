/*
 * Holds the SDK version string; the first read runs the static block, which obtains the shared
 * module.
 */
package com.dorvofen.core.sdk;

import com.dorvofen.core.SharedModule;

final class SdkVersion {

    static final String VERSION;

    static {
        SharedModule.getSharedInstance().getVersion();
        VERSION = "3.5.1";
    }
}
