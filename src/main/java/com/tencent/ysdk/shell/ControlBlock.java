package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.InputStream;

/** A bsdiff control triple: diff length, extra length, old seek adjustment (8 bytes each). */
public class ControlBlock {
    private final int diffLength;
    private final int extraLength;
    private final int seekAdjust;

    public ControlBlock(InputStream in) throws IOException {
        diffLength = LongOffsetReader.readOffset(in);
        extraLength = LongOffsetReader.readOffset(in);
        seekAdjust = LongOffsetReader.readOffset(in);
    }

    public int getDiffLength() {
        return diffLength;
    }

    public int getExtraLength() {
        return extraLength;
    }

    public int getSeekAdjust() {
        return seekAdjust;
    }
}
