package com.dorvofen.mapping.manager;

/**
 * The corners that place a floor's map on the earth
 */
class NetworkReferencePoint {
    double rotation;
    NetworkLocation topLeft;
    NetworkLocation topRight;
    NetworkLocation bottomLeft;
    NetworkLocation bottomRight;
}
