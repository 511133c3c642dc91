/*
 * Static file helpers: reading a whole file into memory and replacing a filename's extension.
 */
package com.jalreto.elearning.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Utils {
    /**
     * Returns the contents of the file in a byte array.
     */
    public static byte[] getBytesFromFile(File file) {
        FileInputStream is = null;
        ByteArrayOutputStream os;
        try {
            if (file == null) {
                return null;
            }
            is = new FileInputStream(file);
            int bufSize = 1000;
            os = new ByteArrayOutputStream(bufSize);
            byte[] buffer = new byte[bufSize];

            int length = 0;
            // Copies in 1000-byte chunks until read returns -1; a null file or any IOException
            // yields null instead of a partial array.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
            return os.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }


    public static String replaceExtension(String fileName, String newExtension) {
        // Cuts at the last dot and appends newExtension as given, so newExtension must carry its
        // own dot: "a.b.mp4" with ".tmp" becomes "a.b.tmp".
        int dot = fileName.lastIndexOf(".");
        return (dot < 0 ? fileName : fileName.substring(0, dot)) + newExtension; // no dot: the extension is appended
    }
}
