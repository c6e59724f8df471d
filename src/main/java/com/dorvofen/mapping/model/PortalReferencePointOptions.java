package com.dorvofen.mapping.model;

/**
 * The corners of a portal. Setters return this so calls can chain.
 */
public class PortalReferencePointOptions {
    LocationOptions topRight;
    LocationOptions bottomLeft;

    public PortalReferencePointOptions topRight(LocationOptions topRight) {
        this.topRight = topRight;
        return this;
    }

    public PortalReferencePointOptions bottomLeft(LocationOptions bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }
}
