/*
 * Reads one ZIP local file header field by field from a DataInputStream, then the name and extra
 * bytes whose lengths the header gives.
 */
package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;

/** A ZIP local file header as the patch carries it (little-endian fields, signature first). */
public class LocalFileEntry {
    public int signature;
    public short version;
    public short flags;
    public short method;
    public short time;
    public short modDate;
    public int crc;
    public int compressedSize;
    public int size;
    public short nameLength;
    public short extraLength;
    public byte[] entryName;
    public byte[] extra;

    public void read(DataInputStream in) throws IOException {
        // The signature is kept in the stream's big-endian order, while each later field is passed
        // through LongUtils.toHostOrder.
        signature = in.readInt();
        version = LongUtils.toHostOrder(in.readShort());
        flags = LongUtils.toHostOrder(in.readShort());
        method = LongUtils.toHostOrder(in.readShort());
        time = LongUtils.toHostOrder(in.readShort());
        modDate = LongUtils.toHostOrder(in.readShort());
        crc = LongUtils.toHostOrder(in.readInt());
        compressedSize = LongUtils.toHostOrder(in.readInt());
        size = LongUtils.toHostOrder(in.readInt());
        nameLength = LongUtils.toHostOrder(in.readShort());
        extraLength = LongUtils.toHostOrder(in.readShort());
        // readFully waits until every byte of the name and extra fields has arrived and throws
        // EOFException if the stream ends first.
        entryName = new byte[nameLength];
        in.readFully(entryName);
        extra = new byte[extraLength];
        in.readFully(extra);
    }
}
