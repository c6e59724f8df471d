/*
 * Plain holder for a latitude and longitude pair, with no behaviour.
 */
package com.dorvofen.mapping.model;

class InternalLocation {
    double latitude;
    double longitude;
}
