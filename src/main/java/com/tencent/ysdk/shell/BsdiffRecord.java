package com.tencent.ysdk.shell;

/**
 * One old APK range the bsdiff path puts into the old-entry file: patchOffset bytes at oldOffset
 * of the old APK give length bytes, copied when oldEntryIndex (the merge flag) is 0, else inflated.
 */
public class BsdiffRecord {
    public final int oldOffset;
    public final int length;
    public final int patchOffset;
    public final byte oldEntryIndex;

    public BsdiffRecord(int oldOffset, int length, int patchOffset, byte oldEntryIndex) {
        this.oldOffset = oldOffset;
        this.length = length;
        this.patchOffset = patchOffset;
        this.oldEntryIndex = oldEntryIndex;
    }
}
