package com.tencent.ysdk.shell;

public interface BspatchListener {
    /** Every new entry up to this index is complete in the new-entry file. */
    void onEntryReached(int entryIndex);

    /** New bytes written of total, old and patch positions; false stops the patcher. */
    boolean onPatchProgress(int progressValue, int total, int read, int written);
}
