/*
 * Strips a filename's extension, which starts at the last dot and counts only when no '/' or '\'
 * follows that dot. removeExtension asks indexOfExtension for that position, which checks it
 * against indexOfLastSeparator; both return -1 for null.
 */
package org.apache.commons.io;

import java.io.File;

public final class FilenameUtils {
    public static final String EXTENSION_SEPARATOR = Character.toString('.');
    private static final char systemSeparatorChar;
    private static char otherSeparatorChar;

    static {
        systemSeparatorChar = File.separatorChar;
        if (systemSeparatorChar == '\\') {
            otherSeparatorChar = '/';
        } else {
            otherSeparatorChar = '\\';
        }
    }

    private static int indexOfLastSeparator (String filename)
    {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf ('/');
        int lastWindowsPos = filename.lastIndexOf ('\\');
        // Both separator kinds are checked on any platform; Math.max picks the later one, or -1
        // when neither occurs.
        return Math.max (lastUnixPos, lastWindowsPos);
    }

    private static int indexOfExtension (String filename)
    {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf ('.');
        int lastSeparator = indexOfLastSeparator (filename);
        // For dir.v2/file the dot at 3 comes before the separator at 6, so -1 is returned and
        // removeExtension keeps the name whole; for a/b.txt the result is a/b.
        return ((lastSeparator > extensionPos) ? -1 : extensionPos);
    }

    public static String removeExtension (String filename)
    {

        if (filename == null) {
            return null;
        }
        int index = indexOfExtension (filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring (0,  index);
        }
    }

}
