/*
 * Streams a file through a MessageDigest in 8 KB chunks to get its MD5 as lowercase hex.
 */
package com.bradetro.vp.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
    /** The file's MD5 in hex, or null when it can't be read. */
    public static String md5File(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            // Signum 1 reads the 16 digest bytes as unsigned. %032x pads with zeros, so a digest
            // whose first byte is 0x0f still prints as 32 digits starting "0f".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // A missing file and an unavailable algorithm both end here as null.
            return null;
        }
    }
}
