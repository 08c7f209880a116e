/*
 * Collects written characters in a StringBuilder, and toString returns them. flush and close do
 * nothing, so the text stays readable and the writer stays usable after closing.
 */
package org.apache.commons.io.output;

import java.io.Writer;

/**
 * A Writer into a StringBuilder; toString returns what was written.
 */
public final class BufferWriter extends Writer {
    private final StringBuilder builder;

    public BufferWriter() {
        builder = new StringBuilder();
    }

    /**
     * The capacity only presizes the builder; later writes still grow it.
     */
    public BufferWriter(int capacity) {
        builder = new StringBuilder(capacity);
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        builder.append(cbuf, off, len);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
