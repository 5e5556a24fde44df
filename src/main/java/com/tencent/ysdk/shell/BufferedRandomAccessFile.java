/*
 * RandomAccessFile whose single-byte writes collect in a 64 KiB buffer, written to the file in one
 * call when the buffer fills, before a seek, on close or on an explicit flushBuffer. Only
 * write(int) is buffered; other reads and writes use the file directly, so pending bytes are not
 * yet in the file until flushed.
 */
package com.tencent.ysdk.shell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile{

    private byte[] buffer = new byte[bufferSize];

    private int count = 0;

    private boolean dirty = false;


    // default buffer size
    private static final int bufferSize = 65536;

    public BufferedRandomAccessFile(String path, String mode)
            throws FileNotFoundException {
        super(path, mode);
    }

    private void writeByte(byte b) throws IOException {

        // flushBuffer empties the buffer as soon as count reaches bufferSize, so the index stays
        // within 0..65535.
        this.buffer[this.count ++] = b;

        dirty = true;

        if (count == bufferSize) {
            flushBuffer();
        }

    }

    public void flushBuffer() throws IOException {

        if (dirty) {

            super.write(this.buffer, 0, this.count);

            this.count = 0;

            dirty = false;
        }
    }

    @Override
    public void close() throws IOException {

        flushBuffer();

        super.close();
    }

    @Override
    public void seek(long pos) throws IOException {

        // Pending bytes are written at the old file position before the pointer moves.
        flushBuffer();

        super.seek(pos);
    }

    @Override
    public void write(int b) throws IOException {
        writeByte((byte) b);
    }




}
