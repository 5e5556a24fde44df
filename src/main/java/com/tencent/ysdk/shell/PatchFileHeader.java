/*
 * Plain holder of patch-file header fields: a signature, version and algorithm values, old and new
 * APK hashes, sizes and counts, and length-prefixed package and version-name bytes. It has no
 * methods.
 */
package com.tencent.ysdk.shell;

public class PatchFileHeader {

    public int signature;
    public short version;
    public short algorithms;
    public byte[] oldApkHash;
    public byte[] newApkHash;
    public int headerFlags;
    // 长度字段后跟对应的字节数据
    public short packageNameSize;
    public byte[] packageName;
    /**
     * A short, like packageNameSize, so its maximum is 32767.
     */
    public short localVersionNameSize;
    public byte[] localVersionName;
    public int totalFileCount;
    public int newApkSize;
    public int bsdiffCount;
    public int oldMergeSize;
    public byte[] md5Bytes;
}
