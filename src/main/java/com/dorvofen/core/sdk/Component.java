package com.dorvofen.core.sdk;

/**
 * Marker interface for component classes.
 */
interface Component {

}
