package com.tencent.ysdk.shell;

public class EntryHeader {
	public LocalFileEntry localEntry;
	public RecordHeader descriptor;
	public int dataSize;
	public byte dataType;

	/**
	 * For example, a name of 8 and an extra field of 4 with bit 3 set give 30+8+4+16=58, returned
	 * as 59.
	 */
	public int headerSize(){
		int size;

		// fixed 30-byte header plus the variable fields, 16 more bytes when bit 3 of the flag is set
		if ((localEntry.flags & 0x8) == 8) {
			size = 30 + localEntry.nameLength + localEntry.extraLength + 16;
		} else {
			size = 30 + localEntry.nameLength + localEntry.extraLength;
		}
		return size + 1;
	}
}
