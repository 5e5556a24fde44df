package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.InputStream;

/** The diff block starts with the new-entry file size, an 8-byte offset. */
public class PatchHeaderReader {
    private final InputStream in;

    public PatchHeaderReader(InputStream in) {
        this.in = in;
    }

    /**
     * Reads from the stream's current position, so this must come before the rest of the diff
     * block.
     */
    public int readNewSize() throws IOException {
        return LongOffsetReader.readOffset(in);
    }
}
