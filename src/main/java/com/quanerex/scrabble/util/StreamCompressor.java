package com.quanerex.scrabble.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helper for compressing files: copies an input stream into an output stream (for example a
 * GZIPOutputStream). Neither stream is closed.
 */
public final class StreamCompressor {

    private StreamCompressor() {
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
