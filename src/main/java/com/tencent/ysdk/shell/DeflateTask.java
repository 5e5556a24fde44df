/*
 * Writes one region of an output file from a window of an input stream, using a plain copy, raw
 * deflate at levels 1 to 9, or a native routine for other method codes up to 39. The input stream,
 * the output file and the level-6 Deflater are borrowed from a shared pool and returned in run's
 * finally block, and each handle is repositioned before use. Afterwards the output of positive
 * methods is checked against expectedLength, and failures reach the listener as an error code with
 * a message.
 */
package com.tencent.ysdk.shell;

import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

public class DeflateTask extends BaseTask {
    public final int inputOffset;
    /** bytes consumed from the input stream */
    public final int inputLength;
    public final int outputOffset;
    /**
     * Length the deflated output must reach; it also caps the deflate output buffer at 8192 bytes.
     */
    public final int expectedLength;
    /**
     * 0 copies, 1 to 9 is the Deflater level, and other values up to 39 go to the native call.
     */
    public final byte method;
    public final int crc;

    public final byte[] data;
    private RandomAccessFile outFile = null;
    private OldApkStream inStream = null;
    /**
     * Only the 1 to 9 branch sets this; the check after the switch compares it with
     * expectedLength.
     */
    private int writtenLength = 0;

    public DeflateTask(ApkPaths paths, int inputOffset, int outputOffset,
                       int expectedLength, int inputLength, byte method, int crc, byte[] data) {
        this.inputOffset = inputOffset;
        this.outputOffset = outputOffset;
        this.expectedLength = expectedLength;
        this.inputLength = inputLength;

        this.method = method;
        this.crc = crc;
        this.data = data;
    }

    @Override
    public void onProgress(int progress) {
        listener.onDeflateTaskDone(progress);
    }

    /**
     * Implemented in the deflater7z library loaded below; run ignores its int result.
     */
    private native int a(int method, byte[] data, int crc);

    @Override
    public void run() {
        Deflater def = null;
        String msg = "";
        try {
            // 记录当前写入的偏移
            outFile = pool.acquireOutputFile();
            // Pooled handles are shared between tasks, so each task seeks both before use, and the
            // output seek must come before any write.
            outFile.seek(outputOffset);

            // 定位到本次任务要读取的偏移
            inStream = pool.acquireInputStream();
            inStream.seekTo(inputOffset);
            // setLimit receives inputLength so reads stay within this task's window; a read
            // returning 0 or less ends either loop.
            inStream.setLimit(inputLength);
            int readBufSize, deflateBufSize;
            switch (method) {
                case 0:
                    byte[] buffer = new byte[8192];
                    int readSize = 0;
                    // 直接拷贝
                    while ((readSize = inStream.read(buffer)) > 0) {
                        outFile.write(buffer, 0, readSize);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // Example: expectedLength 3000 and inputLength 20000 give a 3000-byte output
                    // buffer and a 16384-byte read buffer; a zero length falls back to 128 in
                    // either.
                    deflateBufSize = Math.min(expectedLength, 8192);// buf最大是8k.不需要outputlength那么多
                    deflateBufSize = deflateBufSize != 0 ? deflateBufSize : 128;
                    readBufSize = Math.min(inputLength, 0x4000);// 16k.
                    readBufSize = readBufSize != 0 ? readBufSize : 128;
                    byte[] inputBuffer = new byte[deflateBufSize];

                    // 6级压缩复用缓存的Deflater
                    if (method == 6) {
                        def = pool.acquireDeflater();
                    } else {
                        // nowrap true produces raw deflate data with no zlib header or checksum;
                        // the level equals the method value.
                        def = new Deflater(this.method, true);
                    }
                    // DeflaterInputStream pulls input through def and yields compressed bytes, so
                    // each read here returns output data that is written straight to outFile.
                    DeflaterInputStream dis = new DeflaterInputStream(
                            inStream, def, readBufSize);
                    int dflen = 0;
                    while ((readSize = dis.read(inputBuffer)) > 0) {
                        outFile.write(inputBuffer, 0, readSize);
                        dflen += readSize;
                    }
                    writtenLength = dflen;
                    break;
                default:
                    // Any other value up to 39, negative bytes included, calls the native routine;
                    // values above 39 write nothing.
                    if (method <= 39)
                        a(method, this.data, this.crc);
            }
            // Method 0 skips this check; a positive method whose writtenLength differs reports -48
            // together with the offsets and lengths.
            if (method > 0 && writtenLength != expectedLength) {
                msg = "deflateLen error:" + method + "," + outputOffset + "," + expectedLength + "," + inputLength + "," + writtenLength;
                listener.onTaskFailed(-48, msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            int errorCode = -51;
            // A message containing "No space" maps to -59 and leaves msg unchanged; any other
            // throwable maps to -51 with its class name and stack trace.
            if (e.getMessage() != null && e.getMessage().contains("No space")) {
                errorCode = -59;
            } else {
                msg = "DeflateThreadError:" + e.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e);
            }
            listener.onTaskFailed(errorCode, msg);
        } finally {
            // Release errors are swallowed so cleanup cannot mask the status already reported;
            // inStream and outFile stay null if acquiring them failed, which the null checks
            // cover.
            try {
                if (null != inStream) {
                    pool.releaseInputStream(inStream);
                }
                if (null != outFile) {
                    pool.releaseOutputFile(outFile);
                }

                if (null != def) {
                    if (method == 6) {
                        def.reset();
                        pool.releaseDeflater(def);
                    } else {
                        def.end();
                    }
                }
            } catch (Throwable e) {
                // nothing
            }
        }
    }

    static {
        try {
            System.loadLibrary("deflater7z");
        } catch (Throwable e) {
            // Without the library only methods 10-39 fail, inside run()
            ApkPatchLogger.warn("DeflateTask", "deflater7z not loaded: " + e);
        }
    }

}
