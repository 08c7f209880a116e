/*
 * Reads character data from byte streams: copy decodes an InputStream with the given charset
 * through a 4096-char buffer into any Writer, and readToString does the same with the platform
 * default charset, returning the collected text.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.commons.io.output.BufferWriter;

public final class IoUtils
{
    public static final String LINE_SEPARATOR;
    public static final char separatorChar = File.separatorChar;

    static {
        // LINE_SEPARATOR is set to the text PrintWriter.println emits, read back through the
        // writer's toString.
        BufferWriter bufferWriter = new BufferWriter(0);
        PrintWriter printWriter = new PrintWriter(bufferWriter);
        printWriter.println();
        LINE_SEPARATOR = bufferWriter.toString();
        printWriter.close();
    }

    private static long copyLarge (Reader input, Writer output, char[] buffer)
            throws IOException {
        long count = 0;
        // read returns the number of chars filled or -1 at end of stream; only those n chars are
        // written, so a short final read adds nothing extra, and the long count holds totals
        // beyond the int range.
        for (int n = 0; (n = input.read (buffer)) != -1;) {
            output.write (buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static String readToString (InputStream inputStream)
            throws IOException {
        Charset charset = Charset.defaultCharset();
        BufferWriter writer = new BufferWriter();
        copy (inputStream, writer, charset);
        return writer.toString();
    }

    public static void copy(InputStream input, Writer output, Charset encoding)
            throws IOException {
        Reader reader = new InputStreamReader (input, Charsets.toCharset (encoding));
        copyLarge(reader, output, new char[4096]);
    }
}
