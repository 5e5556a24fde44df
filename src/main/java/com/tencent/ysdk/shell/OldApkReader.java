/*
 * Indexes an APK by entry name. The constructor finds the end-of-central-directory record, seeks
 * to the central directory and parses every file header into a ZipEntryInfo keyed by its UTF-8
 * name. Later lookups seek the same RandomAccessFile to locate an entry's stored data, read its
 * CRC or hash its bytes. The constructor's DataInputStream reads through an adapter over that
 * file, so each seek moves the stream as well. close releases the file.
 */
package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/** The old APK read by entry name through its central directory. */
public class OldApkReader {
    /**
     * Shared by the constructor's parse and every later read. Each method seeks before it reads,
     * so calls from two threads would move each other's position.
     */
    public final RandomAccessFile entryStream;
    /**
     * Kept in central-directory order. A duplicate name overwrites the earlier entry's value.
     */
    private final Map<String, ZipEntryInfo> entries = new LinkedHashMap<String, ZipEntryInfo>();

    public OldApkReader(String path) throws IOException {
        long eocd = ApkSignatureUtil.findEocdOffset(path);
        if (eocd < 0) {
            throw new IOException("not a zip: " + path);
        }
        entryStream = new RandomAccessFile(path, "r");
        // DataInputStream reads big endian, so every little-endian ZIP field below goes through
        // toHostOrder. The adapter has no buffer, so a seek on entryStream takes effect at once.
        DataInputStream in = new DataInputStream(new OldApkStreamAdapter());
        entryStream.seek(eocd);
        EocdRecord record = new EocdRecord();
        record.readFrom(in);
        entryStream.seek(record.centralDirOffset);
        for (int i = 0; i < record.totalEntries; i++) {
            // Walks the 46-byte fixed part of each central file header: signature 4, versions and
            // flags 6, method 2, time and date 4, CRC 4, two sizes 4 each, three lengths 2 each,
            // disk and attributes 8, local offset 4. The signature is read but not checked.
            in.readInt(); // signature
            in.skipBytes(6); // versions, flags
            ZipEntryInfo e = new ZipEntryInfo();
            // Masking with 0xffff makes the reversed short unsigned, so a 2-byte field above 32767
            // is not negative.
            e.method = LongUtils.toHostOrder(in.readShort()) & 0xffff;
            in.skipBytes(4); // time, date
            e.crc = LongUtils.toHostOrder(in.readInt());
            e.compressedSize = LongUtils.toHostOrder(in.readInt());
            e.size = LongUtils.toHostOrder(in.readInt());
            int nameLength = LongUtils.toHostOrder(in.readShort()) & 0xffff;
            int extraLength = LongUtils.toHostOrder(in.readShort()) & 0xffff;
            int commentLength = LongUtils.toHostOrder(in.readShort()) & 0xffff;
            in.skipBytes(8); // disk, attributes
            e.localHeaderOffset = LongUtils.toHostOrder(in.readInt());
            e.nameBytes = new byte[nameLength];
            in.readFully(e.nameBytes);
            // Skipping the extra field and comment leaves the stream at the next header.
            in.skipBytes(extraLength + commentLength);
            entries.put(new String(e.nameBytes, "UTF-8"), e);
        }
    }

    public Map<String, ZipEntryInfo> getEntries() {
        return entries;
    }

    private ZipEntryInfo get(String name) throws IOException {
        ZipEntryInfo e = entries.get(name);
        if (e == null) {
            throw new IOException("no entry " + name + " in old apk");
        }
        return e;
    }

    /** The stored (possibly compressed) data length of the entry. */
    public int getEntryLength(String name) throws IOException {
        return get(name).compressedSize;
    }

    /** Where the entry's data starts: after its local header's name and extra field. */
    public int getEntryOffset(String name) throws IOException {
        ZipEntryInfo e = get(name);
        // The local header's name length is at byte 26 and its extra length at 28, and its fixed
        // part is 30 bytes. Its extra length can differ from the central one, so it is read again
        // here. For example, offset 1000 with name 20 and extra 4 gives 1054.
        entryStream.seek(e.localHeaderOffset + 26);
        int nameLength = LongUtils.toHostOrder(entryStream.readShort()) & 0xffff;
        int extraLength = LongUtils.toHostOrder(entryStream.readShort()) & 0xffff;
        return e.localHeaderOffset + 30 + nameLength + extraLength;
    }

    /** The entry's CRC-32 as hex. */
    public String readEntryValue(String name) throws IOException {
        // No leading zeros are kept, so a CRC of 0x0000abcd gives "abcd".
        return Integer.toHexString(get(name).crc);
    }

    /** MD5 (hex) of the entry's stored data. */
    public String readEntryMd5(String name) throws IOException {
        int offset = getEntryOffset(name);
        // These are the stored bytes. For a deflated entry that means the compressed data, not the
        // unpacked content.
        byte[] data = new byte[getEntryLength(name)];
        entryStream.seek(offset);
        entryStream.readFully(data);
        try {
            return FileMd5Util.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception ex) {
            // A failure to get the digest, such as a missing MD5 algorithm, is reported as an
            // IOException.
            throw new IOException(ex);
        }
    }

    public void close() throws IOException {
        entryStream.close();
    }

    /**
     * Returns -1 at the end of the file, as RandomAccessFile does.
     */
    private class OldApkStreamAdapter extends java.io.InputStream {
        @Override
        public int read() throws IOException {
            return entryStream.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return entryStream.read(b, off, len);
        }
    }
}
