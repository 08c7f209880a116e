package com.c4m.verylastroom;

/**
 * Attribute arrays read by the SDK widgets; each array lists its attributes in the order the
 * widget reads them by index.
 */
public final class Styleable {

    /** FancyPriceView: 0 text, 1 size, 2 color. */
    public static final int[] FancyPriceView = {R.attr.text, R.attr.size, R.attr.color};

    private Styleable() {
    }
}
