package com.tencent.ysdk.shell;

/** An entry header of the bsdiff path; type 2 entries also name their data range in the old APK. */
public class EntryInfo extends EntryHeader {
    public int offset;
    public int size;
}
