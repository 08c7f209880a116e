package org.apache.commons.io;

import java.nio.charset.Charset;

/**
 * Charset helpers.
 */
public final class Charsets {
    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private Charsets() {
    }

    /**
     * The given charset, or the platform default when it is null.
     */
    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }
}
