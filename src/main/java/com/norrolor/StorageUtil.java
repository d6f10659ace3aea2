/*
 * Reads a whole file into a String and writes a String over a file, both using the platform
 * default charset.
 */
package com.norrolor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class StorageUtil {
    public static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // The length is cast to int, so the whole file is read into one array.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            f.close();
        }
    }

    public static void writeFile(File file, String data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The FileOutputStream replaces any existing content rather than appending.
            out.write(data.getBytes());
        } finally {
            out.close();
        }
    }
}
