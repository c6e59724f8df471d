/*
 * POI type whose description and id are copied from PoiTypeOptions once, at construction.
 */
package com.dorvofen.mapping.model;

public class PoiType {

    private String description;
    private long   id;


    public PoiType(PoiTypeOptions options) {
        this.description = options.getDescription();
        this.id = options.getId();
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone and the description is ignored; hashCode folds the same id.
        return o instanceof PoiType && ((PoiType) o).getId() == id;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
