/*
 * Opens a patch that is fully on disk as its input stream. The total, downloaded and patch sizes
 * are all set to the file's length at construction. The path serves as both the path and the task
 * id.
 */
package com.tencent.ysdk.shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** A patch file on disk, read as the patch stream; its path is the task's key. */
public class PatchFile extends FileInputStream {
    private final String path;
    public PatchTaskReport patchResult;
    public long totalSize;
    public long downloadedSize;
    public long totalPatchSize;

    public PatchFile(String path) throws FileNotFoundException {
        super(path);
        this.path = path;
        totalSize = new File(path).length();
        // Set equal to the total because the file is complete when it is opened.
        downloadedSize = totalSize;
        totalPatchSize = totalSize;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return path;
    }

    /**
     * Closing ends the stream, so later reads fail with IOException. A failure while closing is
     * only printed.
     */
    public void cancel() {
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
