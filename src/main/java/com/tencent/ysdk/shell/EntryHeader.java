package com.tencent.ysdk.shell;

public class EntryHeader {
	public LocalFileEntry header;
	public RecordHeader body;
	public int bodyLength;
	public byte flags;

	/**
	 * For example, a name of 8 and an extra field of 4 with bit 3 set give 30+8+4+16=58, returned
	 * as 59.
	 */
	public int getTotalSize(){
		int size;

		// fixed 30-byte header plus the variable fields, 16 more bytes when bit 3 of the flag is set
		if ((header.generalPurposeFlag & 0x8) == 8) {
			size = 30 + header.fileNameLength + header.extraFieldLength + 16;
		} else {
			size = 30 + header.fileNameLength + header.extraFieldLength;
		}
		return size + 1;
	}
}
