/*
 * Reads a binary patch stream made of a header, optional record lists, a run of entries and a
 * one-byte trailer, keeping a running byte count. readPatchHeader must run first, because its
 * stored header sets the entry limit (totalFileCount) and the record count (bsdiffCount). Each
 * readNextEntryHeader call makes that entry current; readEntryData or skipEntryData then consume
 * its data. Integers are read big-endian, as DataInputStream defines.
 */
package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PatchReader extends DataInputStream {
    private PatchFileHeader patchHeader;
    private List entryItems;
    private List fileItems;
    private EntryHeader entryHeader;
    private EntryInfo fileHeader;
    /**
     * Header reads add sizes computed from the parsed fields, not from raw read counts.
     */
    private long totalBytesRead = 0L;
    /**
     * Bytes of the current entry read so far through readEntryData; reset to 0 by
     * readNextEntryHeader.
     */
    public int entryBytesRead;
    /**
     * Entry headers read so far; compared against totalFileCount.
     */
    private int entryIndex = 0;

    public PatchReader(InputStream in) {
        super(in);
    }

    /**
     * For method 0 returns the uncompressed size, otherwise the compressed size. When flag bit 3
     * is set and the descriptor has the expected signature, the descriptor's value wins; e.g.
     * method 8, flags 8, descriptor compressedSize 500 returns 500.
     */
    public int getEntryValue(EntryHeader data) {
        if (data.localEntry.method == 0) {
            // 标志位第3位表示其后跟有数据描述符
            int bitFlag = entryHeader.localEntry.flags & 8;
            if (bitFlag == 8) {
                RecordHeader recordHeader = data.descriptor;
                if ((recordHeader != null)
                        && (recordHeader.signature == 1347094280)) {
                    return recordHeader.size;
                }
            }

            return data.localEntry.size;
        } else {
            int bitFlag = entryHeader.localEntry.flags & 8;
            if (bitFlag == 8) {
                RecordHeader recordHeader = data.descriptor;
                if ((recordHeader != null)
                        && (recordHeader.signature == 1347094280)) {
                    return recordHeader.compressedSize;
                }
            }

            return data.localEntry.compressedSize;
        }
    }

    /**
     * Clamps count to dataSize minus entryBytesRead: with dataSize 100, 90 bytes already read and
     * count 64, it reads at most 10 bytes. Returns -1 once the entry is used up, and throws if no
     * entry is current.
     */
    public int readEntryData(byte[] buffer, int offset, int count) throws IOException {
        if (entryHeader == null) {
            throw new IOException("getNextEntryHeader first");
        }
        int result = (int) (this.entryHeader.dataSize - this.entryBytesRead);
        if (result <= 0) {
            return -1;
        }
        if (result < count) {
            count = result;
        }

        result = read(buffer, offset, count);
        if (result > 0) {
            this.entryBytesRead += (int) result;
        }

        totalBytesRead += result;

        return result;
    }

    /**
     * Each of bsdiffCount records is: int source index, flag byte, a length-prefixed byte block
     * only when the flag exceeds 9, then int origin size and int patch size. These bytes are not
     * added to totalBytesRead.
     */
    public List readEntryList() throws IOException {
        entryItems = new ArrayList(patchHeader.bsdiffCount);
        for (int i = 0; i < patchHeader.bsdiffCount; ++i) {
            int sourceIndex = readInt();
            // Only logs; the value is still used as the source index.
            if (sourceIndex == 65236679) {
                ApkPatchLogger.debug("error65236679", "65236679");
            }

            byte compressFlag = readByte();
            byte[] source = null;
            int compareSize = 0;
            if (compressFlag > 9) {
                compareSize = readInt();
                source = new byte[compareSize];
                read(source);
            }

            int originSize = readInt();
            int patchSize = readInt();
            CompressRecord compressRecord = new CompressRecord(sourceIndex
                    , originSize
                    , patchSize
                    , compressFlag
                    , compareSize
                    , source);
            entryItems.add(compressRecord);
        }
        return entryItems;
    }

    public int getEntryCount() {
        return this.entryIndex;
    }

    public long getBytesRead() {
        return this.totalBytesRead;
    }

    /**
     * Uses bsdiffCount as the record count, so readPatchHeader must have read a header with flag
     * 64 or 128. Otherwise the count is 0 and the list is empty.
     */
    public List readFileList() throws IOException {
        // Each record is an int source index, a merge-flag byte, an int size and an int patch size
        // (13 bytes); none are added to totalBytesRead.
        fileItems = new ArrayList(patchHeader.bsdiffCount);
        for (int i = 0; i < patchHeader.bsdiffCount; ++i) {
            int sourceIndex = readInt();
            byte mergeFlag = readByte();
            int size = readInt();
            int patchSize = readInt();
            BsdiffRecord bsdiffRecord = new BsdiffRecord(sourceIndex
                    , size
                    , patchSize
                    , mergeFlag);

            fileItems.add(bsdiffRecord);
        }
        return fileItems;
    }

    /**
     * Reads the descriptor only when flag bit 3 is set; dataType 2 adds an int offset and an int
     * size. It does not advance entryIndex or set the current entry.
     */
    public EntryInfo readFileHeader() throws IOException {
        this.fileHeader = new EntryInfo();
        this.fileHeader.localEntry = new LocalFileEntry();
        this.fileHeader.localEntry.read(this);
        if ((this.fileHeader.localEntry.flags & 8) == 8) {
            this.fileHeader.descriptor = new RecordHeader();
            this.fileHeader.descriptor.read(this);
        }

        this.fileHeader.dataType = readByte();
        if (fileHeader.dataType == 2) {
            fileHeader.offset = readInt();
            fileHeader.size = readInt();
        }

        totalBytesRead += fileHeader.headerSize();
        return fileHeader;
    }

    public EntryHeader readNextEntryHeader() throws IOException {
        if (patchHeader == null) {
            throw new IOException("PatchHeader is null.");
        }

        // Returns null once totalFileCount entries have been read; further calls keep returning
        // null.
        if (entryIndex < patchHeader.totalFileCount) { // 还存在文件才读取，结束直接返回null
            // A new header object is created on each call and entryBytesRead is reset, so
            // readEntryData starts from zero for this entry.
            entryHeader = new EntryHeader();
            entryHeader.localEntry = new LocalFileEntry();
            entryBytesRead = 0;
            entryHeader.localEntry.read(this);
            if ((entryHeader.localEntry.flags & 8) == 8) {
                entryHeader.descriptor = new RecordHeader();
                entryHeader.descriptor.read(this);
            }

            entryHeader.dataType = readByte();
            // Computed after the descriptor is read, so getEntryValue can prefer it.
            entryHeader.dataSize = getEntryValue(entryHeader);
            ++entryIndex;
            totalBytesRead += entryHeader.headerSize();
            // Counts the dataType byte read above.
            totalBytesRead += 1;

            return entryHeader;
        } else {
            // Clearing the current entry makes readEntryData and skipEntryData throw from now on.
            entryBytesRead = 0;
            entryHeader = null;
            return null;
        }
    }

    /**
     * Layout: unsigned short signature, short version, short algorithms, two 32-byte hashes, an
     * int of flags, then a short-prefixed package name that must be positive and a short-prefixed
     * version name that may be empty. An int totalFileCount follows and must be positive.
     * Algorithms 64 or 128 add three positive ints; otherwise bsdiffCount stays 0. Any invalid
     * value throws IOException.
     */
    public PatchFileHeader readPatchHeader() throws IOException {
        patchHeader = new PatchFileHeader();
        patchHeader.signature = readUnsignedShort();
        patchHeader.version = readShort();
        patchHeader.algorithms = readShort();

        byte[] oldApkHash = new byte[32];
        this.read(oldApkHash, 0, oldApkHash.length);
        this.patchHeader.oldApkHash = oldApkHash;
        byte[] newApkHash = new byte[32];
        this.read(newApkHash, 0, newApkHash.length);
        this.patchHeader.newApkHash = newApkHash;
        patchHeader.headerFlags = readInt();
        patchHeader.packageNameSize = readShort();
        if (patchHeader.packageNameSize <= 0) {
            throw new IOException("patchFileHeader.packageNameSize = " + patchHeader.packageNameSize);
        }
        byte[] pkgName = new byte[patchHeader.packageNameSize];
        read(pkgName, 0, pkgName.length);
        patchHeader.packageName = pkgName;
        patchHeader.localVersionNameSize = readShort();
        if (patchHeader.localVersionNameSize > 0) {
            byte[] newSignature = new byte[patchHeader.localVersionNameSize];
            read(newSignature, 0, newSignature.length);
            patchHeader.localVersionName = newSignature;
        } else if (patchHeader.localVersionNameSize < 0) {
            throw new IOException("patchFileHeaderV2.localVersionNameSize = " + patchHeader.localVersionNameSize);
        }
        patchHeader.totalFileCount = readInt();
        if (patchHeader.totalFileCount <= 0) {
            throw new IOException("patchFileHeaderV2.totalFileCount = " + patchHeader.totalFileCount);
        }

        short algorithms = patchHeader.algorithms;

        if (algorithms == 64 || algorithms == 128) {
            patchHeader.newApkSize = readInt();
            if (patchHeader.newApkSize <= 0) {
                throw new IOException("patchFileHeaderV2.newApkSize = " + patchHeader.newApkSize);
            }

            patchHeader.bsdiffCount = readInt();
            if (patchHeader.bsdiffCount <= 0) {
                throw new IOException("patchFileHeaderV2.bsdiffCount = " + patchHeader.bsdiffCount);
            }

            patchHeader.oldMergeSize = readInt();
            if (patchHeader.oldMergeSize <= 0) {
                throw new IOException("patchFileHeaderV2.oldMergeSize = " + patchHeader.oldMergeSize);
            }
        }

        // The count does not depend on the algorithm branch; e.g. a 20-byte package name and a
        // 5-byte version name add 162 + 5 + 2 + 20 = 189.
        this.totalBytesRead += (162 + patchHeader.localVersionNameSize + 2 + patchHeader.packageNameSize);
        return patchHeader;
    }

    /**
     * The byte is discarded; the returned PatchFlag is not filled from the stream.
     */
    public PatchFlag readTrailer() throws IOException {
        PatchFlag trailer = new PatchFlag();
        readByte();
        totalBytesRead += 1;
        return trailer;
    }

    /**
     * Adds the whole dataSize to the byte count without subtracting entryBytesRead, so use it in
     * place of readEntryData for an entry. It returns the count that skip reports.
     */
    public long skipEntryData() throws IOException {
        if (entryHeader == null) {
            throw new IOException("getNextEntryHeader first");
        }

        totalBytesRead += entryHeader.dataSize;
        long skipped = skip(entryHeader.dataSize);
        return skipped;
    }
}
