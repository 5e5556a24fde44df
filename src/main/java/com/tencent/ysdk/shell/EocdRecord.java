package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;

/** The ZIP end of central directory record. */
public class EocdRecord {
    public int signature;
    public int totalEntries;
    public int centralDirSize;
    public int centralDirOffset;

    public void readFrom(DataInputStream in) throws IOException {
        signature = in.readInt();
        in.readInt(); // disk numbers
        in.readShort(); // entries on this disk
        totalEntries = LongUtils.toHostOrder(in.readShort()) & 0xffff;
        centralDirSize = LongUtils.toHostOrder(in.readInt());
        centralDirOffset = LongUtils.toHostOrder(in.readInt());
    }
}
