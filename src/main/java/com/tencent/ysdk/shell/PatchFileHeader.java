package com.tencent.ysdk.shell;

/**
 * Plain holder. Nothing here checks the length fields against their arrays.
 */
public class PatchFileHeader {

    public int reserved;
    public int size;
    public int count;
    public byte[] keyBytes;
    public byte[] valueBytes;
    public int extra;
    // 长度字段后跟对应的字节数据
    public short payloadLength;
    public byte[] payloadBytes;
    /**
     * A short, like payloadLength, so its maximum is 32767.
     */
    public short dataLength;
    public byte[] dataBytes;
    public int flags;
    public int typeCode;
    public int limit;
    public int offset;
}
