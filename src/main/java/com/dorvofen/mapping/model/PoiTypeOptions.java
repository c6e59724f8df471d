/*
 * Chained builder for a POI type's description and id; each setter returns this, and PoiType reads
 * the values once in its constructor.
 */
package com.dorvofen.mapping.model;

public class PoiTypeOptions {

    private String description;
    private long   id;

    public String getDescription() {
        return description;
    }

    public PoiTypeOptions description(String description) {
        this.description = description;
        return this;
    }

    public long getId() {
        return id;
    }

    public PoiTypeOptions id(long id) {
        this.id = id;
        return this;
    }

}
