package com.tencent.ysdk.shell;

/**
 * SHA-1 digest with upper-case hexadecimal output.
 */
public class Sha1Digest {
    /**
     * Standard SHA-1 starting values; updateDigest copies them into hashState at the start of
     * every call, so one instance can be reused for sequential digests.
     */
    private final int[] initialHash = {1732584193, -271733879, -1732584194, 271733878, -1009589776};
    private int[] hashState = new int[5];
    /**
     * Only words 0..15 come from the input; processBlock expands the rest. The array is shared
     * state, so concurrent calls on one instance corrupt each other.
     */
    private int[] messageSchedule = new int[80];

    /**
     * Callers pass only 1, 5 and 30, so the shift counts stay within 1..31.
     */
    private int rotateLeft(int i2, int i3) {
        return (i2 >>> (32 - i3)) | (i2 << i3);
    }

    private int choose(int i2, int i3, int i4) {
        return (i2 & i3) | ((~i2) & i4);
    }

    private int parity(int i, int i2, int i3) {
        return (i ^ i2) ^ i3;
    }

    private int majority(int i, int i2, int i3) {
        return (i & i3) | (i & i2) | (i2 & i3);
    }

    // Appends the 0x80 marker, zero fill and the 64-bit big-endian bit length.
    private byte[] padMessage(byte[] bArr) {
        long j;
        int i = 0;
        int length = bArr.length % 64;
        if (length < 56) {
            j = ((long) 55) - ((long) length);
            i = (bArr.length + 64) - length;
        } else if (length == 56) {
            j = 63;
            i = bArr.length + 8 + 64;
        } else {
            // Remainder 60 gives 59 zeros: 60 + 1 + 59 + 8 = 128, two blocks.
            long length2 = (long) (63 - (length - 56));
            i = (bArr.length + 64) + (64 - length);
            j = length2;
        }
        byte[] bArr3 = new byte[i];
        System.arraycopy(bArr, 0, bArr3, 0, bArr.length);
        bArr3[bArr.length] = Byte.MIN_VALUE;
        for (int i2 = 0; ((long) i2) < j; i2++) {
            bArr3[bArr.length + i2 + 1] = 0;
        }
        // The bit length is computed in long so inputs over 256 MB do not overflow int.
        long length3 = ((long) bArr.length) * 8;
        bArr3[bArr.length + ((int) j) + 1] = (byte) ((int) (length3 >> 56));
        bArr3[bArr.length + ((int) j) + 2] = (byte) ((int) ((length3 >> 48) & 255));
        bArr3[bArr.length + ((int) j) + 3] = (byte) ((int) ((length3 >> 40) & 255));
        bArr3[bArr.length + ((int) j) + 4] = (byte) ((int) ((length3 >> 32) & 255));
        bArr3[bArr.length + ((int) j) + 5] = (byte) ((int) ((length3 >> 24) & 255));
        bArr3[bArr.length + ((int) j) + 6] = (byte) ((int) ((length3 >> 16) & 255));
        bArr3[bArr.length + ((int) j) + 7] = (byte) ((int) ((length3 >> 8) & 255));
        bArr3[bArr.length + ((int) j) + 8] = (byte) ((int) (length3 & 255));
        return bArr3;
    }

    /**
     * The return value is the digest size in bytes; digest ignores it.
     */
    private int updateDigest(byte[] bArr) {
        System.arraycopy(this.initialHash, 0, this.hashState, 0, this.initialHash.length);
        byte[] padMessage = padMessage(bArr);
        for (int i2 = 0; i2 < padMessage.length / 64; i2++) {
            for (int i3 = 0; i3 < 16; i3++) {
                this.messageSchedule[i3] = readWordBigEndian(padMessage, (i2 * 64) + (i3 * 4));
            }
            processBlock();
            int[] iArr = this.messageSchedule;
            int length = iArr.length;
            // Clearing the schedule after each block leaves no message words behind; processBlock
            // rewrites words 16..79 before reading them, so the next block does not depend on
            // this.
            for (int i4 = 0; i4 < length; i4++) {
                iArr[i4] = 0;
            }
        }
        return 20;
    }

    private int readWordBigEndian(byte[] bArr, int i) {
        return (bArr[i] & 255) << 24 | (bArr[i + 1] & 255) << 16 | (bArr[i + 2] & 255) << 8 | (bArr[i + 3] & 255);
    }

    private void writeWordBigEndian(int i, byte[] bArr, int i2) {
        bArr[i2] = (byte) (i >>> 24);
        bArr[i2 + 1] = (byte) (i >>> 16);
        bArr[i2 + 2] = (byte) (i >>> 8);
        bArr[i2 + 3] = (byte) i;
    }

    private static String byteToHex(byte b) {
        // Masking with 15 after the unsigned shift keeps negative bytes in range; 0xAB becomes
        // "AB".
        return new String(new char[]{"0123456789ABCDEF".charAt((b >>> 4) & 15), "0123456789ABCDEF".charAt(b & 15)});
    }

    private static String toHexString(byte[] bArr) {
        // Each byte adds two characters, so 20 digest bytes give a 40-character string.
        String str = "";
        for (byte value : bArr) {
            str = str + byteToHex(value);
        }
        return str;
    }

    public byte[] digest(byte[] bArr) {
        updateDigest(bArr);
        byte[] bArr2 = new byte[20];
        for (int i2 = 0; i2 < this.hashState.length; i2++) {
            writeWordBigEndian(this.hashState[i2], bArr2, i2 * 4);
        }
        return bArr2;
    }

    public String hashString(String str) {
        // getBytes() uses the platform default charset, so non-ASCII input can hash differently
        // across devices.
        return hashBytes(str.getBytes());
    }

    public String hashBytes(byte[] bArr) {
        return toHexString(digest(bArr));
    }

    private void processBlock() {
        // Message expansion: each word depends on earlier ones, so the ascending order is
        // required.
        for (int i2 = 16; i2 <= 79; i2++) {
            this.messageSchedule[i2] = rotateLeft(((this.messageSchedule[i2 - 3] ^ this.messageSchedule[i2 - 8]) ^ this.messageSchedule[i2 - 14]) ^ this.messageSchedule[i2 - 16], 1);
        }
        int[] iArr = new int[5];
        for (int i3 = 0; i3 < 5; i3++) {
            iArr[i3] = this.hashState[i3];
        }
        for (int i4 = 0; i4 <= 19; i4++) {
            // int addition wraps modulo 2^32, which is what the round arithmetic needs.
            int rotateLeft = rotateLeft(iArr[0], 5) + choose(iArr[1], iArr[2], iArr[3]) + iArr[4] + this.messageSchedule[i4] + 1518500249;
            iArr[4] = iArr[3];
            iArr[3] = iArr[2];
            iArr[2] = rotateLeft(iArr[1], 30);
            iArr[1] = iArr[0];
            iArr[0] = rotateLeft;
        }
        for (int i5 = 20; i5 <= 39; i5++) {
            int rotateLeft2 = rotateLeft(iArr[0], 5) + parity(iArr[1], iArr[2], iArr[3]) + iArr[4] + this.messageSchedule[i5] + 1859775393;
            iArr[4] = iArr[3];
            iArr[3] = iArr[2];
            iArr[2] = rotateLeft(iArr[1], 30);
            iArr[1] = iArr[0];
            iArr[0] = rotateLeft2;
        }
        for (int i6 = 40; i6 <= 59; i6++) {
            int rotateLeft3 = rotateLeft(iArr[0], 5) + majority(iArr[1], iArr[2], iArr[3]) + iArr[4] + this.messageSchedule[i6] + -1894007588;
            iArr[4] = iArr[3];
            iArr[3] = iArr[2];
            iArr[2] = rotateLeft(iArr[1], 30);
            iArr[1] = iArr[0];
            iArr[0] = rotateLeft3;
        }
        for (int i7 = 60; i7 <= 79; i7++) {
            int rotateLeft4 = rotateLeft(iArr[0], 5) + parity(iArr[1], iArr[2], iArr[3]) + iArr[4] + this.messageSchedule[i7] + -899497514;
            iArr[4] = iArr[3];
            iArr[3] = iArr[2];
            iArr[2] = rotateLeft(iArr[1], 30);
            iArr[1] = iArr[0];
            iArr[0] = rotateLeft4;
        }
        // The working variables are added into the running state after each block, chaining the
        // blocks.
        for (int i8 = 0; i8 < 5; i8++) {
            int[] iArr2 = this.hashState;
            iArr2[i8] = iArr2[i8] + iArr[i8];
        }
    }
}
