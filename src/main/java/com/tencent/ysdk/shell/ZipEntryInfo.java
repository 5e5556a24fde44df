package com.tencent.ysdk.shell;

/** A central directory entry of the old APK. */
public class ZipEntryInfo {
    /**
     * The name is kept as raw bytes and is not decoded to a String.
     */
    public byte[] nameBytes;
    public int method;
    public int crc;
    public int compressedSize;
    public int size;
    public int localHeaderOffset;
}
