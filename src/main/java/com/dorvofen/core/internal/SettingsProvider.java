/*
 * Declares no methods; DeviceInfo's constructor takes an instance of it.
 */
package com.dorvofen.core.internal;

public interface SettingsProvider {
}
