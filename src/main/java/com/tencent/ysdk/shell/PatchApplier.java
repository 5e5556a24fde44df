/*
 * Applies a binary diff patch to an old file to produce a new file, and can resume part-way using
 * offsets saved in ProgressInfo. Each control block gives a diff length, an extra length and a
 * seek adjustment. Diff bytes are added to old-file bytes, extra bytes are copied as they are,
 * then the old file pointer moves by the seek. The listener hears about progress after every
 * block, and stop() ends the loop from another thread.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.RejectedExecutionException;

public class PatchApplier {

	/**
	 * Volatile so that a stop() call from another thread is seen before the next control block
	 * starts.
	 */
	private volatile boolean cancelled = false;

	public void stop() {
		cancelled = true;
	}

	public void applyPatch(String oldPath, String newPath, InputStream patch, int[] progressArray,
			BspatchListener listener, ProgressInfo pi) throws InvalidHeaderException, IOException {
		// Resume state: bytes already written to the new file, the read position in the old file,
		// and the patch bytes already consumed after the header.
		int oldPos = pi.bspatchProgress;
		int oldSeekPos = pi.bspatchRead;
		int patchSeekPos = pi.bspatchWritten;

		PatchHeaderReader headerReader = new PatchHeaderReader(patch);
		int newSize = headerReader.readNewSize();

		RandomAccessFile old = new RandomAccessFile(oldPath, "r");
		old.seek(oldSeekPos);
		BufferedRandomAccessFile copy = new BufferedRandomAccessFile(newPath, "rw");
		copy.seek(oldPos);
		patch.skip(patchSeekPos);

		byte[] dataBuffer = new byte[65536];
		byte[] oldDataBuffer = new byte[65536];

		int currentProgressCursor = 0;
		int lastProgress = 0;
		boolean progressReached = false;

		try {
			while (oldPos < newSize && !cancelled) {
				ControlBlock ctrlBlock = new ControlBlock(patch);

				int diff = ctrlBlock.getDiffLength();
				int extra = ctrlBlock.getExtraLength();
				int seek = ctrlBlock.getSeekAdjust();

				int totalReadBytesOfDiffStr = 0;
				while (totalReadBytesOfDiffStr < diff) {
					int readBytesOfDiffStr = Math.min(dataBuffer.length, diff - totalReadBytesOfDiffStr);

					// A read may return fewer bytes than requested, so only the bytes actually read
					// are combined and written.
					readBytesOfDiffStr = patch.read(dataBuffer, 0, readBytesOfDiffStr);
					if (readBytesOfDiffStr < 0) {
						throw new IOException("Unexpected end of patch stream");
					}
					old.read(oldDataBuffer, 0, readBytesOfDiffStr);

					for (int i = 0; i < readBytesOfDiffStr; i++) {
						// Byte addition wraps modulo 256, so patch 0x05 plus old 0xFE gives 0x03.
						dataBuffer[i] += oldDataBuffer[i];
					}

					copy.write(dataBuffer, 0, readBytesOfDiffStr);

					totalReadBytesOfDiffStr += readBytesOfDiffStr;
				}

				int totalBytesReadOfExtraBlock = 0;
				while (totalBytesReadOfExtraBlock < extra) {
					int readBytesOfExtraStr = Math.min(dataBuffer.length, extra - totalBytesReadOfExtraBlock);

					readBytesOfExtraStr = patch.read(dataBuffer, 0, readBytesOfExtraStr);
					if (readBytesOfExtraStr < 0) {
						throw new IOException("Unexpected end of patch stream");
					}
					copy.write(dataBuffer, 0, readBytesOfExtraStr);

					totalBytesReadOfExtraBlock += readBytesOfExtraStr;
				}

				oldPos += diff + extra;
				// The saved positions mark where the next block starts and are what the listener
				// can store for a later resume.
				oldSeekPos = (int) old.getFilePointer() + seek;
				old.seek(old.getFilePointer() + seek);
				// each control block occupies 24 bytes in the patch
				patchSeekPos += 24 + diff + extra;

				if (listener != null) {
					// A false return from the listener ends patching at once; finally still closes
					// both files.
					if (!listener.onPatchProgress(oldPos, newSize, oldSeekPos, patchSeekPos)) {
						return;
					}
				}

				// update progress
				if (progressArray != null && listener != null) {
					// advance past every threshold reached so far, remembering the last one
					while (currentProgressCursor < progressArray.length
							&& oldPos >= progressArray[currentProgressCursor]) {
						lastProgress = currentProgressCursor;
						progressReached = true;
						if (++currentProgressCursor == progressArray.length) {
							break;
						}
					}

					// Buffered output is flushed before a threshold is announced, so the reported
					// entry is on disk. With thresholds {100, 500} and oldPos 600, only index 1 is
					// reported.
					if (progressReached) {
						copy.flushBuffer();
						try {
							listener.onEntryReached(lastProgress);
							progressReached = false;
						} catch (RejectedExecutionException e) {
							// A rejected listener task ends patching early.
							return;
						}
					}
				}
			}
		} finally {
			try {
				old.close();
				copy.close();
			} catch (Exception e) {
			}
		}
	}

}
