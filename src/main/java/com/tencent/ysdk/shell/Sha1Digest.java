/*
 * Hashes a whole byte array in one call and returns 20 bytes, or 40 upper-case hex characters. The
 * input is padded to a multiple of 64 bytes, each 64-byte block is read as 16 big-endian words,
 * and processBlock expands them and mixes them into hashState. hashState and messageSchedule are
 * instance fields reused by every call and reset at the start of each digest, so one instance must
 * not be used by two threads at once.
 */
package com.tencent.ysdk.shell;

/**
 * SHA-1 digest with upper-case hexadecimal output.
 */
public class Sha1Digest {
    /**
     * Copied into hashState at the start of each digest, so the same instance can hash many inputs
     * one after another.
     */
    private final int[] initialHash = {1732584193, -271733879, -1732584194, 271733878, -1009589776};
    private int[] hashState = new int[5];
    /**
     * Slots 0 to 15 hold the current block's words, and processBlock fills 16 to 79 from them.
     */
    private int[] messageSchedule = new int[80];

    private int rotateLeft(int value, int shift) {
        // Rotates left by shift bits. The callers here pass 1, 5 or 30.
        return (value >>> (32 - shift)) | (value << shift);
    }

    private int choose(int x, int y, int z) {
        // Takes each bit from y where x has a 1, and from z where x has a 0.
        return (x & y) | ((~x) & z);
    }

    private int parity(int x, int y, int z) {
        return (x ^ y) ^ z;
    }

    private int majority(int x, int y, int z) {
        // Sets a bit when at least two of the three inputs have it set.
        return (x & z) | (x & y) | (y & z);
    }

    // Appends the 0x80 marker, zero fill and the 64-bit big-endian bit length.
    private byte[] padMessage(byte[] message) {
        long zeroCount;
        int paddedLength = 0;
        // The remainder decides the zero fill. Length 0 gives 55 zeros and 64 bytes, length 56
        // gives 63 zeros and 128 bytes, and length 60 gives 59 zeros and 128 bytes. Each total is
        // a multiple of 64.
        int remainder = message.length % 64;
        if (remainder < 56) {
            zeroCount = ((long) 55) - ((long) remainder);
            paddedLength = (message.length + 64) - remainder;
        } else if (remainder == 56) {
            zeroCount = 63;
            paddedLength = message.length + 8 + 64;
        } else {
            long wrapZeroCount = (long) (63 - (remainder - 56));
            paddedLength = (message.length + 64) + (64 - remainder);
            zeroCount = wrapZeroCount;
        }
        byte[] padded = new byte[paddedLength];
        System.arraycopy(message, 0, padded, 0, message.length);
        padded[message.length] = Byte.MIN_VALUE;
        for (int i = 0; ((long) i) < zeroCount; i++) {
            padded[message.length + i + 1] = 0;
        }
        // Held as a long so that multiplying by 8 cannot overflow for any array length.
        long bitLength = ((long) message.length) * 8;
        // The length is written big-endian over the final 8 bytes, and the cast to byte keeps only
        // the low 8 bits of each shift.
        padded[message.length + ((int) zeroCount) + 1] = (byte) ((int) (bitLength >> 56));
        padded[message.length + ((int) zeroCount) + 2] = (byte) ((int) ((bitLength >> 48) & 255));
        padded[message.length + ((int) zeroCount) + 3] = (byte) ((int) ((bitLength >> 40) & 255));
        padded[message.length + ((int) zeroCount) + 4] = (byte) ((int) ((bitLength >> 32) & 255));
        padded[message.length + ((int) zeroCount) + 5] = (byte) ((int) ((bitLength >> 24) & 255));
        padded[message.length + ((int) zeroCount) + 6] = (byte) ((int) ((bitLength >> 16) & 255));
        padded[message.length + ((int) zeroCount) + 7] = (byte) ((int) ((bitLength >> 8) & 255));
        padded[message.length + ((int) zeroCount) + 8] = (byte) ((int) (bitLength & 255));
        return padded;
    }

    private int updateDigest(byte[] input) {
        System.arraycopy(this.initialHash, 0, this.hashState, 0, this.initialHash.length);
        byte[] paddedMessage = padMessage(input);
        // padMessage always returns a length that is a multiple of 64, so this loop covers every
        // byte.
        for (int blockIndex = 0; blockIndex < paddedMessage.length / 64; blockIndex++) {
            for (int wordIndex = 0; wordIndex < 16; wordIndex++) {
                this.messageSchedule[wordIndex] = readWordBigEndian(paddedMessage, (blockIndex * 64) + (wordIndex * 4));
            }
            processBlock();
            int[] schedule = this.messageSchedule;
            int scheduleLength = schedule.length;
            for (int i = 0; i < scheduleLength; i++) {
                schedule[i] = 0;
            }
        }
        return 20;
    }

    private int readWordBigEndian(byte[] buffer, int offset) {
        // Masking with 255 undoes the sign extension of negative bytes before they are combined.
        return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | (buffer[offset + 3] & 255);
    }

    private void writeWordBigEndian(int word, byte[] buffer, int offset) {
        buffer[offset] = (byte) (word >>> 24);
        buffer[offset + 1] = (byte) (word >>> 16);
        buffer[offset + 2] = (byte) (word >>> 8);
        buffer[offset + 3] = (byte) word;
    }

    private static String byteToHex(byte b) {
        // The int from b is sign-extended, but after shifting only the masked nibble is used: -1
        // gives "FF" and 10 gives "0A".
        return new String(new char[]{"0123456789ABCDEF".charAt((b >>> 4) & 15), "0123456789ABCDEF".charAt(b & 15)});
    }

    private static String toHexString(byte[] bytes) {
        String hex = "";
        for (byte value : bytes) {
            hex = hex + byteToHex(value);
        }
        return hex;
    }

    public byte[] digest(byte[] input) {
        updateDigest(input);
        byte[] digestBytes = new byte[20];
        // Five state words of 4 bytes each fill the 20-byte result, most significant byte first.
        for (int i = 0; i < this.hashState.length; i++) {
            writeWordBigEndian(this.hashState[i], digestBytes, i * 4);
        }
        return digestBytes;
    }

    public String hashString(String text) {
        // String.getBytes uses the platform default charset, so the same text can hash differently
        // where that default differs.
        return hashBytes(text.getBytes());
    }

    public String hashBytes(byte[] input) {
        return toHexString(digest(input));
    }

    private void processBlock() {
        for (int wordIndex = 16; wordIndex <= 79; wordIndex++) {
            // Each new word is the XOR of four earlier words, rotated left by one.
            this.messageSchedule[wordIndex] = rotateLeft(((this.messageSchedule[wordIndex - 3] ^ this.messageSchedule[wordIndex - 8]) ^ this.messageSchedule[wordIndex - 14]) ^ this.messageSchedule[wordIndex - 16], 1);
        }
        int[] working = new int[5];
        for (int i = 0; i < 5; i++) {
            working[i] = this.hashState[i];
        }
        for (int round = 0; round <= 19; round++) {
            // There are four stages of 20 rounds, each with its own bit function and added
            // constant. Int addition wraps modulo 2^32.
            int temp = rotateLeft(working[0], 5) + choose(working[1], working[2], working[3]) + working[4] + this.messageSchedule[round] + 1518500249;
            working[4] = working[3];
            working[3] = working[2];
            working[2] = rotateLeft(working[1], 30);
            working[1] = working[0];
            working[0] = temp;
        }
        for (int round = 20; round <= 39; round++) {
            int temp = rotateLeft(working[0], 5) + parity(working[1], working[2], working[3]) + working[4] + this.messageSchedule[round] + 1859775393;
            working[4] = working[3];
            working[3] = working[2];
            working[2] = rotateLeft(working[1], 30);
            working[1] = working[0];
            working[0] = temp;
        }
        for (int round = 40; round <= 59; round++) {
            int temp = rotateLeft(working[0], 5) + majority(working[1], working[2], working[3]) + working[4] + this.messageSchedule[round] + -1894007588;
            working[4] = working[3];
            working[3] = working[2];
            working[2] = rotateLeft(working[1], 30);
            working[1] = working[0];
            working[0] = temp;
        }
        for (int round = 60; round <= 79; round++) {
            int temp = rotateLeft(working[0], 5) + parity(working[1], working[2], working[3]) + working[4] + this.messageSchedule[round] + -899497514;
            working[4] = working[3];
            working[3] = working[2];
            working[2] = rotateLeft(working[1], 30);
            working[1] = working[0];
            working[0] = temp;
        }
        for (int i = 0; i < 5; i++) {
            int[] state = this.hashState;
            // Adds the block's result into the running state rather than replacing it, so each
            // block builds on the one before.
            state[i] = state[i] + working[i];
        }
    }
}
