/*
 * Builds small zip APKs, writes patches by hand in the byte layout ApkPatchManager reads, gzips
 * them and runs them through startPatch. Each run checks the reported state and, on success, that
 * the output equals the expected APK by MD5. With algorithm 32, each new entry is either marked as
 * coming from the old APK or carries its compressed bytes in the patch; the same patch must be
 * refused against a different old APK. With algorithm 64, a.txt is rebuilt from the old entry
 * through a bsdiff block, and the other entries are located in the old APK by offset and
 * compressed size. entries and end find the local entries and the central directory in the new
 * file, which are copied into the patch.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** APK diff patching: patches made here in the format PatchReader reads, applied by ApkPatchManager. */
@RunWith(RobolectricTestRunner.class)
public class ApkPatchTest {
    /**
     * SAME is stored uncompressed and is identical in both APKs; only a.txt changes between OLD_A
     * and NEW_A.
     */
    private static final byte[] SAME = "unchanged resource, kept from the old apk".getBytes();
    private static final byte[] OLD_A = "class A { int v = 1; } // old code of the game, version one".getBytes();
    /**
     * NEW_A is 67 bytes against OLD_A's 59, so the bsdiff block needs an 8-byte extra part for the
     * tail.
     */
    private static final byte[] NEW_A = "class A { int v = 2; } // new code of the game, version two, longer".getBytes();
    /**
     * The app's files directory, where APKs, patches and outputs are all written.
     */
    private File dir;

    @Before
    public void host() {
        // The device has free storage (DeviceInfo2 checks it before patching).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers free space for the external storage directory so the patch is not stopped for
        // lack of storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The manager is initialised with the application before each test.
        ApkPatchManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void zipEntryPatchRebuildsNewApkAndRefusesAnotherOldApk() throws Exception {
        // The two APKs differ only in a.txt; the entry names and their order match.
        File oldApk = zip("old.apk", OLD_A, SAME);
        File newApk = zip("expected.apk", NEW_A, SAME);
        Map<String, Entry> n = entries(newApk);
        byte[] nb = Files.readAllBytes(newApk.toPath());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // With algorithm 32 the header writes none of the size fields, so these zeros never reach
        // the patch.
        DataOutputStream out = header(bo, 32, n.size(), 0, 0, 0);
        for (Entry e : n.values()) {
            // Only a.txt is carried in the patch; every other entry gets mark 2 and no data, so
            // its bytes must come from the old APK.
            boolean fromOld = !e.name.equals("a.txt");
            // Each record starts with the new local header and the data descriptor that follows
            // the entry's data (descLen may be 0), then a one-byte mark.
            out.write(nb, e.start, e.headerLen);
            out.write(nb, e.dataStart + e.csize, e.descLen);
            out.writeByte(fromOld ? 2 : 1);
            if (!fromOld) {
                // Mark 1 is followed by the new entry's compressed bytes.
                out.write(nb, e.dataStart, e.csize);
            }
        }
        // end gives the offset just past the last local entry, where the central directory starts;
        // the rest of the file, through the end record, is copied unchanged.
        int cd = end(n);
        out.write(nb, cd, nb.length - cd);
        File patch = gzip("v32.patch", bo);

        // The test expects state 7 when the patch is applied, and the output must then match the
        // expected APK by MD5.
        assertEquals(7, patch(oldApk, patch, "v32.apk", 32));
        assertEquals(FileMd5Util.md5File(newApk.getPath()), FileMd5Util.md5File(new File(dir, "v32.apk").getPath()));

        // other.apk lacks res/same.txt, which the patch takes from the old APK; state 8 is
        // expected, and no output file may be left.
        File otherOld = zip("other.apk", OLD_A, null);
        assertEquals(8, patch(otherOld, patch, "v32b.apk", 32));
        assertFalse(new File(dir, "v32b.apk").exists());
    }

    @Test
    public void bsdiffPatchRebuildsNewApk() throws Exception {
        File oldApk = zip("old64.apk", OLD_A, SAME);
        File newApk = zip("expected64.apk", NEW_A, SAME);
        Map<String, Entry> o = entries(oldApk);
        Map<String, Entry> n = entries(newApk);
        byte[] nb = Files.readAllBytes(newApk.toPath());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // newSize is the whole new APK length, diffCount is 1, and oldMergeSize is the inflated
        // length of old a.txt, 59.
        DataOutputStream out = header(bo, 64, n.size(), nb.length, 1, OLD_A.length);
        Entry oa = o.get("a.txt");
        Entry na = n.get("a.txt");
        // old data: a.txt inflated into the old-entry file; new entry: a.txt re-deflated at level 6
        out.writeInt(oa.dataStart); out.writeByte(8); out.writeInt(OLD_A.length); out.writeInt(oa.csize);
        // New entry record: offset in the new APK, level 6, inflated and compressed sizes. Level 6
        // is the Deflater default that ZipOutputStream used, so re-deflating gives the same bytes
        // and the MD5 check can pass.
        out.writeInt(na.dataStart); out.writeByte(6); out.writeInt(NEW_A.length); out.writeInt(na.csize);
        // The length diffed against old data: min(59, 67) = 59.
        int diff = Math.min(OLD_A.length, NEW_A.length);
        // Block length: 8 for the new size, 24 for one control triple, then 67 data bytes, 99 in
        // all.
        out.writeInt(8 + 24 + NEW_A.length);
        // Little-endian 8-byte values: new size 67, then one control triple of 59 bytes added to
        // old data, 8 bytes taken as they are, and the old position moved by 0.
        long8(out, NEW_A.length); long8(out, diff); long8(out, NEW_A.length - diff); long8(out, 0);
        for (int i = 0; i < diff; i++) {
            // Byte-wise difference that is added back to the old byte; writeByte keeps the low 8
            // bits, so negative differences wrap.
            out.writeByte(NEW_A[i] - OLD_A[i]);
        }
        // The last 8 bytes of NEW_A are written literally as the extra part.
        out.write(NEW_A, diff, NEW_A.length - diff);
        for (Entry e : n.values()) {
            out.write(nb, e.start, e.headerLen);
            out.write(nb, e.dataStart + e.csize, e.descLen);
            if (e.name.equals("a.txt")) {
                // Mark 3 takes a.txt from the rebuilt diff output, with no further fields.
                out.writeByte(3);
            } else {
                out.writeByte(2);
                // Here mark 2 also carries the entry's offset and compressed size in the old APK,
                // unlike the algorithm 32 patch.
                out.writeInt(o.get(e.name).dataStart);
                out.writeInt(o.get(e.name).csize);
            }
        }
        int cd = end(n);
        out.write(nb, cd, nb.length - cd);
        File patch = gzip("v64.patch", bo);

        assertEquals(7, patch(oldApk, patch, "v64.apk", 64));
        assertEquals(FileMd5Util.md5File(newApk.getPath()), FileMd5Util.md5File(new File(dir, "v64.apk").getPath()));
    }

    /**
     * The listener stores the reported state and releases the latch on the first onApkPatchState
     * call. The wait lasts up to 20 seconds; on timeout the stored state is still 0, so the
     * caller's assertion fails.
     */
    private int patch(File oldApk, File patch, String newName, int algorithm) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger state = new AtomicInteger();
        ApkPatchManager.getInstance().setListener(new ApkPatchListener() {
            @Override
            public void onApkPatchProcess(ApkPatchTask2 task, int downSize, int totalSize) {
            }

            @Override
            public void onApkPatchState(ApkPatchTask2 task, int s, int code, String msg) {
                state.set(s);
                done.countDown();
            }
        });
        ApkPatchManager.getInstance().startPatch(new ApkPatchTask2("t", oldApk.getPath(),
                new PatchFile(patch.getPath()), new File(dir, newName).getPath(), (short) algorithm, null));
        done.await(20, TimeUnit.SECONDS);
        return state.get();
    }

    /**
     * Writes a.txt deflated, then an optional stored res/same.txt, then two fixed entries. A
     * STORED entry needs its size and CRC set before putNextEntry.
     */
    private File zip(String name, byte[] a, byte[] same) throws Exception {
        File f = new File(dir, name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("a.txt"));
            z.write(a);
            if (same != null) {
                ZipEntry s = new ZipEntry("res/same.txt");
                s.setMethod(ZipEntry.STORED);
                s.setSize(same.length);
                CRC32 crc = new CRC32();
                crc.update(same);
                s.setCrc(crc.getValue());
                z.putNextEntry(s);
                z.write(same);
            }
            // the rest an APK has, the same in every version (a patch has at least 4 entries)
            for (String other : new String[] {"AndroidManifest.xml", "classes.dex"}) {
                z.putNextEntry(new ZipEntry(other));
                z.write((other + " of com.example.game").getBytes());
            }
        }
        return f;
    }

    static class Entry {
        String name;
        /**
         * Byte offsets and lengths of one local entry inside the zip file.
         */
        int start, headerLen, dataStart, csize, descLen;
    }

    /** Where each local entry lies, in file order. */
    private static Map<String, Entry> entries(File f) throws Exception {
        // Little-endian, as zip header fields are.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        Map<String, Entry> map = new LinkedHashMap<>();
        int pos = 0;
        // pos walks the local entries in the order ZipFile lists them, each starting right after
        // the previous entry's data and descriptor.
        try (ZipFile zf = new ZipFile(f)) {
            for (Enumeration<? extends ZipEntry> it = zf.entries(); it.hasMoreElements(); ) {
                ZipEntry z = it.nextElement();
                Entry e = new Entry();
                e.name = z.getName();
                e.start = pos;
                // A local header is 30 fixed bytes plus the name length (offset 26) and the extra
                // length (offset 28).
                e.headerLen = 30 + b.getShort(pos + 26) + b.getShort(pos + 28);
                e.dataStart = pos + e.headerLen;
                e.csize = (int) z.getCompressedSize();
                // Flag bit 3 (at offset 6) means a data descriptor follows the data;
                // ZipOutputStream writes it for deflated entries as 16 bytes including its
                // signature, and stored entries with preset size have none.
                e.descLen = (b.getShort(pos + 6) & 8) != 0 ? 16 : 0;
                pos = e.dataStart + e.csize + e.descLen;
                map.put(e.name, e);
            }
        }
        return map;
    }

    /**
     * With an empty map last stays null and the return line throws.
     */
    private static int end(Map<String, Entry> m) {
        Entry last = null;
        for (Entry e : m.values()) {
            last = e;
        }
        return last.dataStart + last.csize + last.descLen;
    }

    /**
     * Writes, big-endian: three fixed shorts (the third is the algorithm), 64 zero bytes, a zero
     * int, the length-prefixed package name, a zero short and the entry count. For algorithms
     * other than 32 it adds new size, diff count and old merge size, then a trailing zero byte.
     */
    private static DataOutputStream header(ByteArrayOutputStream bo, int algorithm, int count, int newSize,
                                           int diffCount, int oldMergeSize) throws Exception {
        DataOutputStream out = new DataOutputStream(bo);
        out.writeShort(61680);
        out.writeShort(3);
        out.writeShort(algorithm);
        out.write(new byte[64]);
        out.writeInt(0);
        byte[] pkg = "com.example.game".getBytes();
        out.writeShort(pkg.length);
        out.write(pkg);
        out.writeShort(0);
        out.writeInt(count);
        if (algorithm != 32) {
            out.writeInt(newSize);
            out.writeInt(diffCount);
            out.writeInt(oldMergeSize);
        }
        out.writeByte(0);
        return out;
    }

    private static void long8(DataOutputStream out, long v) throws Exception {
        // reverseBytes turns writeLong's big-endian order into little-endian: 67 is written as 43
        // 00 00 00 00 00 00 00.
        out.writeLong(Long.reverseBytes(v));
    }

    /**
     * The patch file is the gzip of the whole buffer; closing the stream writes the gzip trailer.
     */
    private File gzip(String name, ByteArrayOutputStream bo) throws Exception {
        File f = new File(dir, name);
        try (GZIPOutputStream g = new GZIPOutputStream(new FileOutputStream(f))) {
            g.write(bo.toByteArray());
        }
        return f;
    }
}
