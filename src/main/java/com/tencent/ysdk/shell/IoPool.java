package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;

/**
 * Files the patch worker tasks read and write: the old APK and the old-entry file while old data
 * is assembled, the new-entry file and the merging APK while entries are deflated.
 */
public class IoPool {
    private final ApkPaths paths;

    public IoPool(ApkPaths paths) throws IOException {
        this.paths = paths;
        // Opens and closes the old APK once, so a missing or unreadable file fails in the
        // constructor.
        new RandomAccessFile(paths.getFilePath(), "r").close();
    }

    public OldApkStream acquireOldApkStream() throws IOException {
        return new OldApkStream(paths.getFilePath());
    }

    public RandomAccessFile acquireOldEntryFile() throws IOException {
        return new RandomAccessFile(paths.getOldEntryPath(), "rw");
    }

    public OldApkStream acquireInputStream() throws IOException {
        return new OldApkStream(paths.getNewEntryPath());
    }

    public RandomAccessFile acquireOutputFile() throws IOException {
        return new RandomAccessFile(paths.getMergingApkPath(), "rw");
    }

    public void releaseInputStream(OldApkStream stream) throws IOException {
        stream.close();
    }

    public void releaseOutputFile(RandomAccessFile file) throws IOException {
        file.close();
    }

    public Deflater acquireDeflater() {
        // Level 6 with nowrap true writes raw deflate without the zlib header or checksum, as ZIP
        // entries store data.
        return new Deflater(6, true);
    }

    public void releaseDeflater(Deflater deflater) {
        // end frees the deflater's native memory. Every acquired deflater must come back here.
        deflater.end();
    }

    /**
     * The phase ends and release do nothing here. Callers still call them in order.
     */
    public void endOldDataPhase() {
    }

    public void endDeflatePhase() {
    }

    public void release() {
    }
}
