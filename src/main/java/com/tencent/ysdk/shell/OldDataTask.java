/*
 * Fills one range of the old-entry file. run reads inputLength bytes at oldOffset from a pooled
 * old APK stream. If mergeFlag is non-zero it raw-inflates them to length bytes, then writes
 * length bytes at outputOffset. Any error goes to listener.onTaskFailed with code -52 instead of
 * being thrown. Both pooled files are closed in finally.
 */
package com.tencent.ysdk.shell;

import java.io.RandomAccessFile;
import java.util.zip.Inflater;

/** Puts one old APK range into the old-entry file at its offset, inflated unless stored. */
public class OldDataTask extends BaseTask {
    private final byte mergeFlag;
    private final int outputOffset;
    private final int inputLength;
    private final int oldOffset;
    /**
     * When mergeFlag is 0, the bytes are copied as read, so length must not exceed inputLength.
     */
    private final int length;

    public OldDataTask(byte mergeFlag, int outputOffset, int inputLength, int oldOffset, int length) {
        this.mergeFlag = mergeFlag;
        this.outputOffset = outputOffset;
        this.inputLength = inputLength;
        this.oldOffset = oldOffset;
        this.length = length;
    }

    @Override
    public void onProgress(int count) {
        listener.onOldDataTaskDone(count);
    }

    @Override
    public void run() {
        OldApkStream in = null;
        RandomAccessFile out = null;
        try {
            in = pool.acquireOldApkStream();
            out = pool.acquireOldEntryFile();
            byte[] src = new byte[inputLength];
            in.seek(oldOffset);
            int read = 0;
            // A read may return fewer bytes than asked, so the loop keeps reading. A read that
            // returns nothing before inputLength is reached ends the task with an EOFException
            // that names the file position.
            while (read < inputLength) {
                int n = in.read(src, read, inputLength - read);
                if (n <= 0) {
                    throw new java.io.EOFException("old apk ends at " + (oldOffset + read));
                }
                read += n;
            }
            byte[] data = src;
            if (mergeFlag != 0) {
                // nowrap = true means raw deflate with no zlib header or checksum, which is how
                // ZIP entries store their data.
                Inflater inflater = new Inflater(true);
                inflater.setInput(src);
                data = new byte[length];
                int n = 0;
                while (n < length && !inflater.finished()) {
                    int k = inflater.inflate(data, n, length - n);
                    // Stops when the inflater needs more input or a dictionary. Bytes not inflated
                    // stay zero in data.
                    if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    n += k;
                }
                inflater.end();
            }
            out.seek(outputOffset);
            // Always writes length bytes, whether or not the inflater produced all of them.
            out.write(data, 0, length);
        } catch (Throwable e) {
            listener.onTaskFailed(-52, "OldDataTaskError:" + e.getClass().getName() + " "
                    + ApkPatchLogger.stackTraceOf(e));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
            }
        }
    }
}
