/*
 * Unit tests for small shared helpers: the IP address validator, a SHA-1 implementation checked
 * against known digests and the platform MessageDigest, hex conversion both ways, a buffered GZIP
 * stream, a little-endian 64-bit offset reader and a byte-chunk queue with its running byte count.
 * Each test builds its input in memory, so no test touches disk or network.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void ipAddressValidatorAcceptsAndRejects() {
        assertTrue(IpAddressValidator.isValidIp("192.168.0.1"));
        assertTrue(IpAddressValidator.isValidIp("0.0.0.0"));
        // A full eight-group IPv6 address in mixed case passes, while the compressed form ::1
        // below is expected to fail.
        assertTrue(IpAddressValidator.isValidIp("2001:0db8:85a3:0000:0000:8A2E:0370:7334"));
        assertFalse(IpAddressValidator.isValidIp(null));
        assertFalse(IpAddressValidator.isValidIp("256.1.1.1"));
        // Leading zeros in an IPv4 octet, as in 01 or 00, must fail even though the value is
        // within 0 to 255.
        assertFalse(IpAddressValidator.isValidIp("01.1.1.1"));
        assertFalse(IpAddressValidator.isValidIp("00.1.1.1"));
        assertFalse(IpAddressValidator.isValidIp("1.2.3.4.5"));
        assertFalse(IpAddressValidator.isValidIp("1.2.3"));
        assertFalse(IpAddressValidator.isValidIp("::1"));
        assertFalse(IpAddressValidator.isValidIp("2001:db8:0:0:0:0:0:g"));
    }

    @Test
    public void sha1DigestMatchesKnownValues() {
        Sha1Digest sha1 = new Sha1Digest();
        assertEquals("DA39A3EE5E6B4B0D3255BFEF95601890AFD80709", sha1.hashString(""));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", sha1.hashString("abc"));
        // 56 and 60 byte inputs take the two-block padding branches
        assertEquals("84983E441C3BD26EBAAE4AA1F95129E5E54670F1",
                sha1.hashString("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
        // The 60 zero bytes are compared with the platform's SHA-1 instead of a fixed string, and
        // both digests pass through the same HexUtils formatting.
        assertEquals(sha(new byte[60]), sha1.hashBytes(new byte[60]));
    }

    /**
     * Computes the reference digest with the platform SHA-1 provider and turns any checked
     * exception into an AssertionError, so the test fails without needing a throws clause.
     */
    private static String sha(byte[] data) {
        try {
            return HexUtils.bytesToHex(java.security.MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hexUtilsConvertsBothWays() {
        assertEquals("00FF1F", HexUtils.bytesToHex(new byte[]{0, (byte) 0xFF, 0x1F}));
        // An empty byte array yields null rather than an empty string, while utf8ToHex of an empty
        // string yields an empty string.
        assertNull(HexUtils.bytesToHex(new byte[0]));
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x0c}, HexUtils.hexToBytes("ab0C"));
        // An odd-length string keeps only whole pairs, so "ABC" gives the single byte 0xAB and the
        // trailing C is dropped.
        assertArrayEquals(new byte[]{(byte) 0xAB}, HexUtils.hexToBytes("ABC"));
        assertEquals("", HexUtils.utf8ToHex(""));
        // The round trip goes through a non-ASCII character, so a multi-byte UTF-8 sequence must
        // survive both conversions.
        assertEquals("héllo", HexUtils.hexToUtf8(HexUtils.utf8ToHex("héllo")));
    }

    @Test
    public void gzipBufferedStreamReadsFullyAcrossShortReads() throws IOException {
        byte[] data = new byte[50000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 31 and truncating to a byte makes neighbouring values differ, so a
            // misplaced offset shows up in the compared bytes.
            data[i] = (byte) (i * 31);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        // GZIPInputStream may return fewer bytes than asked for in one read, and the wrapper is
        // expected to keep reading until the request is filled.
        InputStream in = new GzipBufferedStream(new GZIPInputStream(new ByteArrayInputStream(bos.toByteArray())));
        assertEquals(100, in.skip(100));
        byte[] out = new byte[data.length];
        // After skipping 100 bytes, one read must return all 49900 remaining bytes; out[0] must
        // equal data[100] and out[49899] must equal data[49999].
        assertEquals(data.length - 100, in.read(out, 0, out.length));
        assertEquals(data[100], out[0]);
        assertEquals(data[data.length - 1], out[data.length - 101]);
    }

    @Test
    public void longOffsetReaderReadsLittleEndianWithSign() throws IOException {
        assertEquals(16, LongOffsetReader.readOffset(new ByteArrayInputStream(new byte[]{16, 0, 0, 0, 0, 0, 0, 0})));
        // Bytes are taken lowest first, so 0x02 + 0x01 * 256 = 258, and the top bit of the last
        // byte acts as a sign flag on that magnitude, giving -258 rather than a two's-complement
        // value.
        assertEquals(-258, LongOffsetReader.readOffset(new ByteArrayInputStream(new byte[]{2, 1, 0, 0, 0, 0, 0, (byte) 0x80})));
        try {
            // Three bytes are fewer than the eight needed, so the read must end in IOException.
            LongOffsetReader.readOffset(new ByteArrayInputStream(new byte[]{1, 2, 3}));
            fail();
        } catch (IOException expected) {
        }
        try {
            // A set high bit in the fourth byte, with the sign byte clear, is also expected to be
            // refused with IOException.
            LongOffsetReader.readOffset(new ByteArrayInputStream(new byte[]{0, 0, 0, (byte) 0x80, 0, 0, 0, 0}));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void bufferQueueKeepsOrderAndByteCount() {
        BufferQueue queue = new BufferQueue();
        byte[] source = {1, 2, 3, 4};
        queue.enqueue(1, 0, source, 3);
        queue.enqueue(2, 3, new byte[]{9}, 1);
        // Changing source after enqueueing must leave the first chunk reading 1, 2, 3, so the
        // queue holds its own copy of the bytes.
        source[0] = 7;
        // bufferedBytes sums the queued lengths, 3 + 1 = 4. Polling the first chunk lowers it to
        // 1, and clear resets it to 0 and empties the queue, so poll returns null.
        assertEquals(4, queue.bufferedBytes);
        BufferQueue.BufferChunk first = queue.poll();
        assertArrayEquals(new byte[]{1, 2, 3}, first.data);
        assertEquals(1, queue.bufferedBytes);
        queue.clear();
        assertEquals(0, queue.bufferedBytes);
        assertNull(queue.poll());
    }
}
