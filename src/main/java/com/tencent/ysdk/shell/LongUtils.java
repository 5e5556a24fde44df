package com.tencent.ysdk.shell;

/** Byte-order helpers of the patcher: ZIP fields are little endian, DataInput reads big endian. */
public class LongUtils {
    /**
     * DataInput reads a little-endian ZIP field as big endian; reversing the bytes gives its real
     * value, and reversing twice gives back the original.
     */
    public static int toHostOrder(int value) {
        return Integer.reverseBytes(value);
    }

    public static long toHostOrder(long value) {
        return Long.reverseBytes(value);
    }

    public static short toHostOrder(short value) {
        return Short.reverseBytes(value);
    }

    /**
     * The same swap as toHostOrder; the name only says which way the caller is converting.
     */
    public static int toLittleEndianInt(int value) {
        return Integer.reverseBytes(value);
    }

    public static short toLittleEndianShort(short value) {
        return Short.reverseBytes(value);
    }

    /** The APK signing block size: a long kept as read, negative values rejected by the caller's cast. */
    public static long toUnsigned(long value) {
        return value;
    }
}
