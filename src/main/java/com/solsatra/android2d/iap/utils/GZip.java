/*
 * Decompresses gzip bytes into text through SUtils; a bad header throws IOException, and a later
 * read failure returns null.
 */
package com.solsatra.android2d.iap.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZip {
    /** The text (UTF-8) of gzip-compressed data. */
    public static String Decompress(byte[] data) throws IOException {
        return SUtils.convertInputStreamToString(new GZIPInputStream(new ByteArrayInputStream(data)));
    }
}
