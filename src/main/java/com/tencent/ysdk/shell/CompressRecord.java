package com.tencent.ysdk.shell;

/**
 * One new entry the bsdiff path re-compresses: outputLength raw bytes of the new-entry file become
 * targetLength bytes at targetOffset of the new APK, with the given method (0 stored, 1-9 deflate
 * level, 10-39 native).
 */
public class CompressRecord {
    public final int targetOffset;
    public final int outputLength;
    public final int targetLength;
    public final byte compressMethod;
    public final int compressLevel;
    public final byte[] crc;

    public CompressRecord(int targetOffset, int outputLength, int targetLength, byte compressMethod,
                          int compressLevel, byte[] crc) {
        this.targetOffset = targetOffset;
        this.outputLength = outputLength;
        this.targetLength = targetLength;
        this.compressMethod = compressMethod;
        this.compressLevel = compressLevel;
        this.crc = crc;
    }
}
