/*
 * Stores string data in the app's private files directory, one file per key, and reads it back.
 * Each method turns the key into a file name the same way: it URL-encodes the key as UTF-8 and
 * hashes the result with Md5FileNameGenerator. This means any key string maps to a fixed,
 * path-safe name. When no file exists, getCacheDate returns a fallback timestamp.
 */
package com.norrolor;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Caching solution provider
 */
public class AgmoCache {
    /**
     * One hour, in milliseconds.
     */
    public static final long CACHE_PERIOD = 3600000;

    /**
     * Returns whatever StorageUtil.readFile gives for the key's file. It returns null if the file
     * is absent or if encoding or reading throws.
     */
    public static String read(Context context, String key) {
        try {
            final File file = new File(context.getFilesDir(), Md5FileNameGenerator.generate(URLEncoder.encode(key, "UTF-8")));
            if (file.exists()) {
                    return StorageUtil.readFile(file);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the file's last-modified time when the file exists. Otherwise it returns a time 5
     * seconds older than one full period, for example 10,000,000 - 3,600,000 - 5,000 = 6,395,000,
     * so an age check against CACHE_PERIOD counts a missing entry as older than the period.
     */
    public static Long getCacheDate(Context context, String key) {
        try {
            final File file = new File(context.getFilesDir(), Md5FileNameGenerator.generate(URLEncoder.encode(key, "UTF-8")));
            if (file.exists()) {
                    return file.lastModified();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (System.currentTimeMillis() - CACHE_PERIOD - 5000);
    }

    /**
     * Writing the same key twice replaces the first file, because both calls hash to the same
     * name.
     */
    public static void write(Context context, String key, String data) {
        try {
            File file = new File(context.getFilesDir(), Md5FileNameGenerator.generate(URLEncoder.encode(key, "UTF-8")));
            if (file.exists()) {
                    file.delete();    // remove old garbages before adding new one
            }

            StorageUtil.writeFile(file, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
