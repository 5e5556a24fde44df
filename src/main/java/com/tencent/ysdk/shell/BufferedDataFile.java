/*
 * Buffers writes of record headers, local file entry headers and raw bytes in an 8 KB heap buffer,
 * and sends them to the file's channel when space runs short. bytesWritten tracks the absolute
 * position reached by data already handed to the channel; added to the buffer position, it gives
 * the logical write offset. seekTo and skipBytes move the channel and reset that count. Every
 * method it declares besides the constructor is synchronized on the instance, so the buffer,
 * channel position and count change together.
 */
package com.tencent.ysdk.shell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 基于RandomAccessFile封装的带缓冲写入类<br>
 * 必须确保每次一次完整的写入 且写入过程没有中间插入读取操作
 *
 */
public class BufferedDataFile extends RandomAccessFile {

    /** 写入缓冲区 */
    private ByteBuffer buffer = ByteBuffer.allocate(8192);
    private FileChannel fileChannel;
    /**
     * Absolute file position reached by flushed or directly written data; bytes still sitting in
     * buffer are excluded.
     */
    private int bytesWritten = 0;

    public BufferedDataFile(String file) throws FileNotFoundException {
        super(file, "rw");// 写入和读取
        fileChannel = getChannel();
    }

    /**
     * Writes an oversized chunk straight to the channel and adds the count the channel reports to
     * bytesWritten.
     */
    private synchronized void writeChannel(ByteBuffer buffer) throws IOException {
        int len = fileChannel.write(buffer);
        bytesWritten += len;
    }

    public synchronized void flushBuffer() throws IOException {
        // Counts the pending bytes before writing them; flip turns the filled region into the
        // readable range, and clear readies the buffer for new puts.
        if (buffer.position() > 0) {
            bytesWritten += buffer.position();

            ((Buffer) buffer).flip();
            fileChannel.write(buffer);
            ((Buffer) buffer).clear();
        }
    }

    /**
     * Pending buffered bytes are not flushed here, so they land at the new position on the next
     * flush; bytesWritten becomes the absolute offset, which keeps getOffset correct.
     */
    public synchronized void seekTo(int offset) throws IOException {
        fileChannel.position(offset);
        bytesWritten = offset;
    }

    public synchronized void writeRecordHeader(RecordHeader header) throws IOException {
        // 16 bytes are the four ints below; flushing whenever fewer remain keeps each header whole
        // inside one buffer.
        if (buffer.remaining() < 16)
            flushBuffer();

        // ByteBuffer puts values big-endian by default; only the signature skips the LongUtils
        // conversion.
        buffer.putInt(header.signature);
        buffer.putInt(LongUtils.toLittleEndianInt(header.crc));
        buffer.putInt(LongUtils.toLittleEndianInt(header.compressedSize));
        buffer.putInt(LongUtils.toLittleEndianInt(header.size));
    }

    public synchronized void writeEntryHeader(LocalFileEntry lfe) throws IOException {
        // 30 is the fixed part: a 4-byte signature, five shorts, three ints and two shorts (4 + 10
        // + 12 + 4).
        if (buffer.remaining() < 30)
            flushBuffer();
        // 本地文件头签名 0x04034b50
        buffer.putInt(1347093252);
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.version));
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.flags));
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.method));
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.time));
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.modDate));
        buffer.putInt(LongUtils.toLittleEndianInt(lfe.crc));
        buffer.putInt(LongUtils.toLittleEndianInt(lfe.compressedSize));
        buffer.putInt(LongUtils.toLittleEndianInt(lfe.size));
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.nameLength));
        buffer.putShort(LongUtils.toLittleEndianShort(lfe.extraLength));

        // 写入文件名和扩展数据
        if (lfe.nameLength > 0) {
            // Name and extra each get a second check after flushing: one longer than the whole
            // 8192-byte buffer bypasses it and goes straight to the channel, after the header
            // bytes already flushed, so the order on disk is kept.
            if (buffer.remaining() < lfe.nameLength)
                flushBuffer();

            if (buffer.remaining() < lfe.nameLength)
                writeChannel(ByteBuffer.wrap(lfe.entryName));
            else
                buffer.put(lfe.entryName);
        }

        if (lfe.extraLength > 0) {
            if (buffer.remaining() < lfe.extraLength)
                flushBuffer();

            if (buffer.remaining() < lfe.extraLength)
                writeChannel(ByteBuffer.wrap(lfe.extra));
            else
                buffer.put(lfe.extra);
        }
    }

    public synchronized int getOffset() {
        // Logical end of written data; for example, after seekTo(100) and one buffered 16-byte
        // record header this returns 116.
        return bytesWritten + buffer.position();
    }

    public synchronized void writeBytes(ByteBuffer fileData) throws IOException {
        // Same two-step rule as names: flush if the data does not fit, then hand it to the channel
        // if it still exceeds the empty buffer.
        if (buffer.remaining() < fileData.remaining())
            flushBuffer();
        if (buffer.remaining() < fileData.remaining()){
            writeChannel(fileData);
        }
        else{
            buffer.put(fileData);
        }
    }

    @Override
    public synchronized int skipBytes(int n) throws IOException {
        // Flushing first puts pending bytes before the gap; the channel position then jumps n
        // bytes and n is returned as given, without the end-of-file limit that
        // RandomAccessFile.skipBytes applies.
        flushBuffer();
        fileChannel.position(fileChannel.position() + n);
        bytesWritten += n;
        return n;
    }
}
