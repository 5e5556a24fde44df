package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.InputStream;

class LongOffsetReader {
	/**
	 * Reads 8 bytes as little-endian: bytes[0] is the lowest byte. Example: 10 00 00 00 00 00 00
	 * 00 gives 16.
	 */
	public static int readOffset(InputStream inputStream) throws IOException {
		byte bytes[] = new byte[8];
		//读8个字节
		if(inputStream.read(bytes)<8) 
			throw new IOException("Could not read offset.");
		
		// long arithmetic: all 8 bytes remain in the result
		long offset 	=	bytes[7] & 0x7F;
		offset		=	offset<<8 | (bytes[6] & 0xFF);
		offset		=	offset<<8 | (bytes[5] & 0xFF);
		offset		=	offset<<8 | (bytes[4] & 0xFF);
		offset		=	offset<<8 | (bytes[3] & 0xFF);
		offset		=	offset<<8 | (bytes[2] & 0xFF);
		offset		=	offset<<8 | (bytes[1] & 0xFF);
		offset		=	offset<<8 | (bytes[0] & 0xFF);
		
		// A result that does not fit in an int is rejected before the sign flag is applied.
		if(offset > Integer.MAX_VALUE)
			throw new IOException("Integer overflow: 64-bit offsets not supported.");
		
		// 检测64位符号位，如果设置了该位，使用负数表示
		if((bytes[7] & 0x80) !=0 ) offset = 0 - offset;
		return (int) offset;
	}

}
