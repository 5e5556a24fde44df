/*
 * Locates where an APK's signing block or central directory begins, hashes the bytes before it,
 * and builds maps of entry names to data or MD5 values. findEocdOffset scans the file backwards in
 * overlapping little-endian chunks for the end-of-central-directory record. findSigningBlockOffset
 * reads that record, then checks the 24-byte footer just before the central directory.
 * getCutEocdMd5 hashes from offset 0 up to the offset found, while the two map builders iterate
 * OldApkReader entries and decode each name as UTF-8.
 */
package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApkSignatureUtil {
    private static final int readUnsignedShort(ByteBuffer buffer, int index) {
        // Masking keeps the 16-bit value in 0..65535, so a comment length of 40000 is not read as
        // negative.
        return buffer.getShort(index) & 0xffff;
    }

    private static final long toUnsignedLong(long value) {
        return value & ~0L;
    }

    /**
     * The buffer is always readNum bytes long; if the read fails or returns fewer bytes, the
     * remaining positions stay zero.
     */
    private static final ByteBuffer readFileChunk(File file, long offset, int readNum) {
        ByteBuffer buffer = null;
        byte[] bytes = new byte[readNum];
        FileInputStream rsm = null;

        try {
            rsm = new FileInputStream(file);
            rsm.skip(offset);
            rsm.read(bytes, 0, readNum);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rsm != null) {
                try {
                    rsm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    /**
     * Keys keep the iteration order of getEntries, and a repeated name overwrites the earlier
     * value; an IOException from opening or iterating returns whatever was collected so far.
     */
    public static Map readEntries(String fileName) {
        LinkedHashMap mapResult = new LinkedHashMap();
        OldApkReader apkReader = null;

        try {
            apkReader = new OldApkReader(fileName);
            Iterator iterator = apkReader.getEntries().values().iterator();

            while (iterator.hasNext()) {
                ZipEntryInfo entry = (ZipEntryInfo) iterator.next();
                String key = new String(entry.nameBytes, "UTF-8");

                String value;
                try {
                    value = apkReader.readEntryValue(key);
                } catch (IOException e) {
                    e.printStackTrace();
                    // One unreadable entry maps to an empty string and the loop goes on to the
                    // next entry.
                    value = "";
                }

                mapResult.put(key, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != apkReader) {
                try {
                    apkReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return mapResult;
    }

    /**
     * The getInt and getShort calls below depend on this order to decode ZIP fields correctly.
     */
    private static final void checkLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /**
     * Returns the absolute offset of the record, or -1 if the file is shorter than 22 bytes or no
     * match is found.
     */
    public static final long findEocdOffset(String fileName) {
        File bis = new File(fileName);
        if (bis.length() < (long) 22) {
            return -1L;
        } else {
            // 65557 is the 22-byte record plus the largest 16-bit comment length, 65535, so the
            // scan never goes further back than that.
            Integer maxCommentSize = Math.min(65557, (int) bis.length());
            int reverseIndex = 0;
            Integer CHUNK_SIZE = Math.min(8096, maxCommentSize);
            long chunkPosition = bis.length();
            long chunkStep = (long) ((int) CHUNK_SIZE);

            while (true) {
                chunkPosition -= chunkStep;
                // The chunk shrinks as bytes are scanned, so once fewer than 22 bytes of the
                // allowed range remain, no record can fit.
                if ((int) CHUNK_SIZE < 22) {
                    return -1L;
                }

                ByteBuffer buf = readFileChunk(bis, chunkPosition, (int) CHUNK_SIZE);
                checkLittleEndian(buf);

                // Scan backwards for the EOCD signature whose comment length matches the bytes scanned so far
                for (int i = buf.capacity() - 22; i >= 0; ++reverseIndex) {
                    if (buf.getInt(i) == 101010256 && readUnsignedShort(buf, i + 20) == reverseIndex) {
                        return chunkPosition + (long) i;
                    }

                    --i;
                }

                // For example, with a 100-byte file the first pass scans 79 positions, so the next
                // size is min(100, 21) = 21 and the check above returns -1.
                CHUNK_SIZE = Math.min((int) CHUNK_SIZE, maxCommentSize - reverseIndex);
                // Consecutive chunks overlap by 21 bytes
                chunkStep = (long) ((int) CHUNK_SIZE - 21);
            }
        }
    }

    /**
     * Returns -1 if any step throws, because result is only assigned after the reads succeed.
     */
    private static int findSigningBlockOffset(String fileName) {
        int result = -1;
        int eocdOffset = (int) findEocdOffset(fileName);
        DataInputStream in = null;
        OldApkStream src = null;

        try {
            src = new OldApkStream(fileName);
            in = new DataInputStream(src);
            src.seek((long) eocdOffset);
            EocdRecord record = new EocdRecord();
            record.readFrom(in);
            // The signing block footer (size + magic) sits right before the central directory
            src.seek((long) (record.centralDirOffset - 24));
            // DataInputStream reads big-endian, so reversing the bytes yields the little-endian
            // block size stored in the footer.
            long blockSize2 = toUnsignedLong(Long.reverseBytes(in.readLong()));
            src.seek((long) (record.centralDirOffset - 16));
            byte[] magic = new byte[16];
            src.read(magic);
            String magicStr = new String(magic, "UTF-8");
            if (!magicStr.equals("APK Sig Block 42")) {
                // Without the magic, the file has no signing block, so the central directory
                // offset is the cut point.
                result = record.centralDirOffset;
                return result;
            }

            long unsigned = LongUtils.toUnsigned(blockSize2);
            // For example, with the central directory at 10000 and a stored size of 4088, the
            // signing block starts at 10000 - 4088 - 8 = 5904.
            result = record.centralDirOffset - (int) unsigned - 8;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * An offset of 0 or -1 leaves the result empty; otherwise the offset goes to computeMd5 as the
     * length, with 0 as the start.
     */
    public static final String getCutEocdMd5(String fileName) {
        String cutEocdMd5 = "";
        int eocdLength = findSigningBlockOffset(fileName);
        if (eocdLength > 0) {
            cutEocdMd5 = FileMd5Util.computeMd5(fileName, (long) 0, eocdLength);
        }

        ApkPatchLogger.debug("getCutEocdMd5", fileName + ":" + cutEocdMd5);
        return cutEocdMd5;
    }

    /**
     * Unlike readEntries, an IOException from any one entry ends the whole loop, so later entries
     * are missing from the map.
     */
    public static Map readEntryMd5s(String fileName) {
        LinkedHashMap mapResult = new LinkedHashMap();
        OldApkReader apkReader = null;

        try {
            apkReader = new OldApkReader(fileName);
            Iterator iterator = apkReader.getEntries().values().iterator();

            while (iterator.hasNext()) {
                ZipEntryInfo entry = (ZipEntryInfo) iterator.next();
                String key = new String(entry.nameBytes, "UTF-8");
                String value = apkReader.readEntryMd5(key);
                mapResult.put(key, value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != apkReader) {
                try {
                    apkReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return mapResult;
    }
}
