package com.dorvofen.mapping.model;

/**
 * An object that lets go of its resources when recycled, and is not used afterwards.
 */
public interface Recyclable {

    boolean isRecycled();

    void onRecycle();
}
