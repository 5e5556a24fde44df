/*
 * Wraps a RandomAccessFile as an InputStream that can start anywhere. Reads may be capped by a
 * byte budget. Every seek clears the budget, so setLimit must come after the seek it applies to.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** Reads a file from any position, optionally limited to a byte count after the last seek. */
public class OldApkStream extends InputStream {
    private final RandomAccessFile file;
    /**
     * -1 means no limit. 0 means the budget is used up, and reads then return -1.
     */
    private long limit = -1;

    public OldApkStream(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
        limit = -1;
    }

    public void seekTo(int pos) throws IOException {
        seek(pos);
    }

    public void setLimit(int count) {
        limit = count;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // A read of 0 or -1 bytes both count as the end of the stream.
        return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (limit == 0) {
            return -1;
        }
        // For example, a limit of 10 and a len of 4096 reads at most 10 bytes. The limit then
        // drops to 0, and the next read returns -1.
        if (limit > 0 && len > limit) {
            len = (int) limit;
        }
        int n = file.read(b, off, len);
        if (n > 0 && limit > 0) {
            limit -= n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
