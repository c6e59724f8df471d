package com.dorvofen.mapping.manager;

/**
 * The corners of a portal
 */
class NetworkPortalReferencePoint {
    NetworkLocation topRight;
    NetworkLocation bottomLeft;
}
