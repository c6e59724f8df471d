package com.dorvofen.core.bundles;

/**
 * Represents a generic bundle.
 */
public interface Bundle {

}
