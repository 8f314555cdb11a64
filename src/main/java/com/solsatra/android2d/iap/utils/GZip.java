package com.solsatra.android2d.iap.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZip {
    /** The text (UTF-8) of gzip-compressed data. */
    public static String Decompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int n;
        while ((n = in.read(buff)) != -1)
            out.write(buff, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
