package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the channel id a channel tool writes into the comment of the APK's zip end record.
 */
public class ApkChannelReader {
    /**
     * Fixed part of the zip end record. Its last 2 bytes hold the comment length, and the comment
     * follows.
     */
    private static final int END_RECORD_SIZE = 22;
    private static final int END_RECORD_SIGNATURE = 0x06054b50;

    /**
     * Returns the trimmed comment, or "" when the APK has none.
     */
    public static String read(String apkPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            long length = file.length();
            // A comment is at most 0xFFFF bytes. For a 1,000,000-byte file the scan runs from
            // 999,978 down to 934,443. A file under 22 bytes is never scanned and gives "".
            long stop = Math.max(0, length - END_RECORD_SIZE - 0xFFFF);
            for (long pos = length - END_RECORD_SIZE; pos >= stop; pos--) {
                file.seek(pos);
                // Zip fields are little-endian while readInt reads big-endian, hence the byte
                // reversal.
                if (Integer.reverseBytes(file.readInt()) != END_RECORD_SIGNATURE) {
                    continue;
                }
                file.seek(pos + END_RECORD_SIZE - 2);
                // Masked to read the length as unsigned: 0 to 65535.
                int commentLength = Short.reverseBytes(file.readShort()) & 0xFFFF;
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                return new String(comment, "UTF-8").trim();
            }
            return "";
        } finally {
            file.close();
        }
    }
}
