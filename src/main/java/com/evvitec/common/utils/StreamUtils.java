/*
 * Reads an exact number of bytes from a stream, looping because a single InputStream.read may
 * return fewer bytes than asked for.
 */
package com.evvitec.common.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils{
    private StreamUtils(){
    }

    /**
     * Reads full contents of stream into buffer
     * 
     * @param r
     * @param buf
     * @throws IOException
     *             if there was a problem reading bytes from the stream
     */
    public final static void readFullArrayFromStream(InputStream r, byte[] buf) throws IOException {
        readFullArrayFromStream(r, buf, 0, buf.length);
    }

    private static void readFullArrayFromStream(InputStream r, byte[] buf, int offset, int length) throws IOException {
        if (offset + length > buf.length) {
            throw new IllegalArgumentException("Buffer not long enough to contain the requested data.");
        }
        for (int i = 0; i < length;) {
            // Each read fills the buffer from offset + i onward. A -1 result before length bytes
            // have arrived means the stream ended early and raises EOFException, while a partial
            // read just repeats the loop.
            int read = r.read(buf, offset + i, length - i);
            if (read < 0) {
                throw new EOFException("End of stream reached before the requested data was read.");
            }
            i += read;
        }
    }
}
