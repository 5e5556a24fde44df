/*
 * A buffered input stream whose bulk read and skip loop over the inherited buffered calls until
 * the requested amount is done or the data runs out. Callers therefore get full reads and skips,
 * except near the end of the stream.
 */
package com.tencent.ysdk.shell;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GzipBufferedStream extends BufferedInputStream {

    public GzipBufferedStream(InputStream in) {
        super(in);
    }

    // Keeps reading until count bytes are read or the stream ends
    @Override
    public synchronized int read(byte buffer[], int offset, int count) throws IOException {
        int totalReadCount;
        int readedCount;
        for (totalReadCount = 0; count > 0; totalReadCount += readedCount) {
            readedCount = super.read(buffer, offset, count);
            if (readedCount < 0) {
                // End of stream with nothing read yet gives -1, while a partial read returns its
                // count: asking for 10 bytes with 4 left returns 4, and the next call returns -1.
                if (totalReadCount == 0) {
                    return -1;
                }
                break;
            }
            count -= readedCount;
            offset += readedCount;
        }

        return totalReadCount;
    }

    @Override
    public synchronized long skip(long count) throws IOException {
        long remaining = count;
        long totalSkipped;
        // The parameter count is reused to hold each step's skipped amount, which the loop header
        // adds to the total; a zero or negative step breaks out before being added.
        for (totalSkipped = 0L; remaining > 0L; totalSkipped += count) {
            count = super.skip(remaining);
            if (count <= 0L) {
                break;
            }
            remaining -= count;
        }
        return totalSkipped;
    }

}
