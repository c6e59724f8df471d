package com.dravovo.americafirst;

/**
 * The attribute arrays the app's own views read with obtainStyledAttributes, each sorted by
 * attribute id as that call needs.
 */
public final class Styleable {
    /**
     * Attributes of HeaderView, by index: 0 icon drawable, 1 icon clickable, 2 icon tint,
     * 3 icon height, 4 title.
     */
    public static final int[] HeaderView = R.styleable.HeaderView;

    private Styleable() {
    }
}
