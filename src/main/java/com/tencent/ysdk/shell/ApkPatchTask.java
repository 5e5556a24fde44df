/*
 * Rebuilds a new APK from an old APK and a gzip-compressed patch, and runs as a Callable whose
 * result is the final status code. call() checks free space, restores saved progress through
 * ProgressStore, reads and checks the patch header, and then takes one of two paths by the
 * header's algorithm. Algorithm 32 streams entries in order from the patch or the old APK
 * (patchMergeV1). Algorithms 64 and 128 rebuild entry data with parallel OldDataTask jobs, a
 * bspatch pass, and DeflateTask jobs that fill gaps left in the output (patchMergeBsdiff).
 * ProgressInfo, PatchInfo, errorCode and errorMessage are shared with worker callbacks and with
 * pause(), and the finally block of call() picks the cleanup by outcome.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class ApkPatchTask implements Callable<Integer> {

    /**
     * Size of the shared copy buffer. Every chunked copy reads at most this many bytes per pass,
     * so a 20000-byte entry is copied as 8196, 8196 and 3608 bytes.
     */
    private static final int PROGRESS_BUFFER_SIZE = 8196;//读写缓存大小
    private static final int RESULT_CODE_SUCCESS = 0;
    /**
     * Placed in errorCode on cancel. Pause stores RESULT_CODE_CANCEL + 1, which is 2, and
     * reportResult passes these non-negative codes through unchanged as resultCode.
     */
    private static final int RESULT_CODE_CANCEL = 1;
    /**
     * Resume stages for the bsdiff path, kept in progress.stage and compared with < and ==, so
     * their order matters. PREPARED is set once all old data is extracted, FILE_INFLATED once
     * bspatch has written the new entry file, and DELTA_PATCHED once every deflate job has
     * reported. Stage 0 means none of these has been reached.
     */
    private static final short PATCH_PROGRESS_STAGE_PREPARED = 1;
    private static final short PATCH_PROGRESS_STAGE_FILE_INFLATED = 2;
    private static final short PATCH_PROGRESS_STAGE_DELTA_PATCHED = 3;
    /**
     * ZIP general-purpose flag bit 3. When it is set, the entry's sizes and CRC follow its data in
     * a data descriptor, so every merge method writes the descriptor after the data. The size used
     * for skipping or copying is then taken from the descriptor.
     */
    private static final int GENERAL_PURPOSE_FLAG_DEFER = 0x08;

    // patch算法
    private static final int NORMALCOMPARE32 = 32;
    /**
     * Algorithm values from the patch header. call() sends 32 to patchMergeV1 and 64 or 128 to
     * patchMergeBsdiff; no other value is dispatched to either.
     */
    private static final int BSDIFFCOMPARE64 = 64;
    private static final int BSDIFFCOMPARE_CM = 128;

    // patch文件头校验
    private static final int HEADSIGNATURE = 61680;
    /**
     * Highest patch format version accepted. checkPatchHeader fails a larger version with -7, and
     * any version up to this one passes.
     */
    private static final int FINALVERSION = 3;
    /**
     * Mask 0x20 | 0x40 | 0x80, which covers the three algorithm values above. checkPatchHeader
     * fails a header whose algorithms field shares no bit with it, using -8.
     */
    private static final int TOTALALGORITHM = 0xe0;

    // 耗时统计的任务id
    private static final int ALL_TASK_ID = 2;
    /**
     * Task ids for costTracker. ALL_TASK_ID times the whole run, and the 100xx ids time phases
     * beneath it. reportResult reads them back into the report.
     */
    private static final int INFLATE_TASK_ID = 10001;
    private static final int BSPATCH_TASK_ID = 10003;
    private static final int DEFLATE_TASK_ID = 10004;
    private static final int WRITE_TASK_ID = 10005;
    private static final int TEMP_FILE_TASK_ID = 10006;

    /**
     * uiType value for which the bsdiff path waits with timeouts: 300 s for old-data jobs and 500
     * s for deflate jobs. Any other uiType waits without a limit.
     */
    private static final String UITYPE_BACKGROUND = "0";

    // 任务状态
    private static final int STATUS_IN_PATCHING = 2;
    /**
     * Values stored in progress.status and returned by call(). STATUS_PAUSING is the passing state
     * pause() sets before call() reaches STATUS_PAUSED.
     */
    private static final int STATUS_PAUSING = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_CANCELED = 6;
    private static final int STATUS_SUCCESS = 7;
    private static final int STATUS_FAILED = 8;

    public final ApkPatchTask2 task;
    private final String logTag;
    /**
     * Resume record shared with ProgressStore and the bspatch pass. The V1 path fills
     * successEntryCount and successFilePosition. The bsdiff path fills stage, oldDataCount, the
     * bspatch position fields and deflateCount.
     */
    private final ProgressInfo progress;
    private final ApkPatchListener callback;
    private final ProgressStore progressStore;
    private final ApkPaths paths;
    /**
     * Scratch array reused by every copy loop. byteBuffer wraps the same array, so bytes read into
     * buffer are handed to the output just by resetting byteBuffer's limit, with no copying.
     * releaseResources drops both.
     */
    private byte[] buffer;
    private ByteBuffer byteBuffer;
    /**
     * Coarse step marker: 0 to 4 in call() and 6 in patchMergeV1. It is placed in the error
     * message as proCode and is separate from the resume stage kept in progress.stage.
     */
    private int stage;
    private boolean finished = false;
    private boolean canceled;
    private boolean paused;
    /**
     * Set by worker callbacks (onTaskFailed) and read by the patching thread; volatile makes those
     * writes visible across threads. 0 means no failure and negative values are failures. The
     * finally block in call() uses 1 for cancel and 2 for pause.
     */
    private volatile int errorCode;
    private String errorMessage = "";

    // 存储patch过程中的中间结果数据，一些必要的缓存等
    private PatchInfo info;
    //patch 结果信息上报
    public PatchTaskReport patchResult = null;
    //统计时间花费等
    private TimerManager costTracker = null;

    // 旧数据解压及新文件压缩任务的回调
    private TaskListener taskListener = new TaskListener() {
        // Receives the number of finished OldDataTask jobs. Once that number equals bsdiffCount
        // the old entry file is complete, so the stage moves to PREPARED and is saved. A resumed
        // run then skips extraction.
        @Override
        public void onOldDataTaskDone(int count) {
            progress.oldDataCount = count;
            if (count == info.patchHeader.bsdiffCount) {
                progress.stage = PATCH_PROGRESS_STAGE_PREPARED;
                saveProgress();
            }
        }

        @Override
        public void onTaskFailed(int errCode, String errMsg) {
            // Records only the first failure seen while running; later reports find errorCode
            // non-zero and do nothing. bspatch is stopped, the executor is told to shut down now,
            // and the status becomes failed. The thread waiting on the executor then sees
            // errorCode and ends the merge.
            if (!isStopped() && errorCode == 0) {
                errorCode = errCode;
                errorMessage = errMsg;
                if (info.bsdiffPatcher != null) {
                    info.bsdiffPatcher.stop();
                }
                if (info.taskExecutor != null) {
                    info.taskExecutor.shutdownNow();
                }
                ApkPatchLogger.error(logTag, errMsg);
                handleFailure();
            }
        }

        @Override
        public void onDeflateTaskDone(int count) {
            progress.deflateCount = count;
            // When all bsdiffCount deflate jobs have reported, every compressed entry is in the
            // output. The stage becomes DELTA_PATCHED, the deflate phase timer is closed, and
            // progress is saved.
            if (count == info.patchHeader.bsdiffCount) {
                progress.stage = PATCH_PROGRESS_STAGE_DELTA_PATCHED;
                costTracker.addElapsed(ALL_TASK_ID, DEFLATE_TASK_ID);
                if (costTracker.getStat(ALL_TASK_ID, DEFLATE_TASK_ID) != null) {
                    ApkPatchLogger.debug("cost analysis", "deflate done,cost = "
                            + costTracker.getStat(ALL_TASK_ID, DEFLATE_TASK_ID).getCostTime());
                }
                saveProgress();
            }
        }
    };

    // bspatch进度回调，每还原出一个新条目就提交对应的压缩任务
    private BspatchListener bspatchListener = new BspatchListener() {
        // lastEntryIndex is the last entry already handed to deflate handling, -1 before the first
        // call. newEntryOffset is the byte position in the new entry file where the next entry's
        // data starts. Both carry over between calls, so each entry is handled once.
        int lastEntryIndex = -1;
        int newEntryOffset = 0;

        @Override
        public void onEntryReached(int entryIndex) {
            // The first callback starts the deflate timer. Deflating overlaps bspatch because
            // entries are queued as soon as bspatch reaches them.
            if (lastEntryIndex == -1) {
                costTracker.markEvent(ALL_TASK_ID, DEFLATE_TASK_ID);
                ApkPatchLogger.debug("cost analysis", "deflate begin,time = "
                        + costTracker.getStat(ALL_TASK_ID, DEFLATE_TASK_ID).getStartTime());
            }
            // Walks every record from lastEntryIndex + 1 through entryIndex, so a callback that
            // jumps several entries still covers each one. i is advanced before the check and
            // serves as a 1-based count. With deflateCount 1 and outputLengths 10, 20 and 5,
            // record 0 is skipped, record 1 is queued at offset 10, and record 2 at offset 30.
            int i = lastEntryIndex + 1;
            while (i <= entryIndex) {
                CompressRecord record = (CompressRecord) info.compressRecords.get(i);
                int length = record.outputLength;
                i++;
                if (i > progress.deflateCount) {
                    BaseTask deflateTask = new DeflateTask(paths, newEntryOffset, record.targetOffset,
                            record.targetLength, length, record.compressMethod, record.compressLevel,
                            record.crc);
                    deflateTask.setIoPool(info.ioPool);
                    deflateTask.setListener(taskListener);
                    try {
                        // An OutOfMemoryError while queueing is turned into failure -60 through
                        // the same callback that worker jobs use to report failures.
                        info.taskExecutor.execute(deflateTask);
                    } catch (OutOfMemoryError e) {
                        String msg = "deflate OOM," + ApkPatchLogger.stackTraceOf(e);
                        taskListener.onTaskFailed(-60, msg);
                    }
                } else {
                    // Entries already deflated in a saved run are reported to the executor with
                    // skip() rather than being run again.
                    info.taskExecutor.skip();
                }
                // The offset also grows for skipped entries, so later jobs start at the right
                // place in the new entry file.
                newEntryOffset += length;
            }
            lastEntryIndex = entryIndex;
        }

        // Stores the bspatch position in progress on every call but saves it only at one third,
        // two thirds and the end. With total 300, it saves at 100, 200 and 300 and returns true
        // without saving at any other value. At the end the stage becomes FILE_INFLATED, the new
        // entry file size goes into the report, and the old entry file is deleted. The
        // saveProgress result is returned to the patcher.
        @Override
        public boolean onPatchProgress(int progressValue, int total, int read, int written) {
            progress.bspatchProgress = progressValue;
            progress.bspatchRead = read;
            progress.bspatchWritten = written;
            // 在1/3、2/3及完成时保存进度
            int third = total / 3;
            if (progressValue != third && progressValue != third * 2) {
                if (progressValue != total) {
                    return true;
                }
                progress.stage = PATCH_PROGRESS_STAGE_FILE_INFLATED;
                costTracker.addElapsed(ALL_TASK_ID, BSPATCH_TASK_ID);
                patchResult.newMergeFileSize = (int) new File(paths.getNewEntryPath()).length();
                FileUtils.delete(paths.getOldEntryPath());
                ApkPatchLogger.debug("cost analysis", "bspatch done,cost = "
                        + costTracker.getStat(ALL_TASK_ID, BSPATCH_TASK_ID).getCostTime());
            }
            return saveProgress();
        }
    };

    /**
     * Builds per-task state: the progress record, the shared copy buffer, working paths derived
     * from the old and new APK paths, and a report from PatchResultManager. The report is attached
     * to task.patch when there is a patch. The patch stream itself is opened later, in
     * initPatchInfo.
     */
    public ApkPatchTask(ApkPatchTask2 task, ApkPatchListener callback, ProgressStore progressStore) {
        this.task = task;
        this.callback = callback;
        this.progressStore = progressStore;

        logTag = "ApkPatchCallable ~ " + task.ticket;
        progress = new ProgressInfo(task.oldApkPath, task.patch.getPath(), task.newApkPath,
                task.patchAlgorithm);

        this.buffer = new byte[PROGRESS_BUFFER_SIZE];
        this.byteBuffer = ByteBuffer.wrap(this.buffer);
        paths = new ApkPaths(task.oldApkPath, task.newApkPath);

        patchResult = PatchResultManager.getInstance().createReport(task.patchConfig);
        patchResult.newApkMd5 = task.oldApkPath;
        patchResult.downloadUrl = task.newApkPath;
        if (task.patch != null) {
            patchResult.taskName = task.patch.getPath();
            task.patch.patchResult = patchResult;
        }

        costTracker = new TimerManager();
    }

    /**
     * Stores the code and marks the status failed, skipping the log line when paused or canceled.
     * errorMessage is left to the caller.
     */
    private void failPatch(int errCode) {
        if (!isStopped()) {
            ApkPatchLogger.debug(logTag, "patchFailed errCode = " + errCode + " errMsg = " + errorMessage);
        }
        errorCode = errCode;
        setStatus(STATUS_FAILED);
    }

    /**
     * Runs on TaskScheduler through ResultTask after call() ends. It copies phase timings from
     * costTracker and fills counts and sizes from the patch header and the files on disk. info may
     * be null if init never ran, in which case the header-based fields get 0 or an empty string.
     * It then maps the error code and saves the report through PatchResultManager.
     */
    private void reportResult(PatchInfo info) {
        ReportEvent evt;
        evt = costTracker.getStat(ALL_TASK_ID);
        if (evt != null) {
            patchResult.startTime = evt.getStartTime();
            patchResult.endTime = evt.getEndTime();
        }

        ReportEvent eventTmpFile = costTracker.getStat(ALL_TASK_ID, TEMP_FILE_TASK_ID);
        if (eventTmpFile != null) {
            patchResult.tempFileCost = eventTmpFile.getCostTime();
        }

        evt = costTracker.getStat(ALL_TASK_ID, INFLATE_TASK_ID);
        if (evt != null) {
            patchResult.inflateCostTime = evt.getCostTime();
            patchResult.inflateStartTime = evt.getStartTime();
        }

        evt = costTracker.getStat(ALL_TASK_ID, BSPATCH_TASK_ID);
        if (evt != null) {
            patchResult.bspatchCostTime = evt.getCostTime();
        }

        evt = costTracker.getStat(ALL_TASK_ID, DEFLATE_TASK_ID);
        if (evt != null) {
            patchResult.deflateStartTime = evt.getStartTime();
            patchResult.deflateCostTime = evt.getCostTime();
        }

        evt = costTracker.getStat(ALL_TASK_ID, WRITE_TASK_ID);
        if (evt != null) {
            patchResult.writeCostTime = evt.getCostTime();
        }

        // Report fields still at zero or below get fallbacks. The run's end time is used as the
        // download end time, and task.patch.totalSize minus downloadedSize is used as the download
        // size.
        if(patchResult.downloadEndTime <= 0) {
            patchResult.downloadEndTime = patchResult.endTime;
        }
        if(patchResult.downloadFileSize <= 0) {
            patchResult.downloadFileSize = task.patch.totalSize - task.patch.downloadedSize;
        }
        // successEntryCount is a count, so the last finished index is one less. With no finished
        // entries this gives -1.
        patchResult.endFileIndex = progress.successEntryCount - 1;

        patchResult.totalFileCount = (info != null && info.patchHeader != null) ? info.patchHeader.totalFileCount : 0;

        try {
            patchResult.patchMd5 = (info != null && info.patchHeader != null && info.patchHeader.md5Bytes != null) ?
                    new String(info.patchHeader.md5Bytes, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        patchResult.oldApkSize = new File(task.oldApkPath).length();
        if(patchResult.patchSize != new File(task.patch.getPath()).length()){
            ApkPatchLogger.error(logTag, "mPatchSize: " + patchResult.patchSize + " "+new File(task.patch.getPath()).length());
        }
        if(patchResult.patchSize <= 0 ){
            patchResult.patchSize = new File(task.patch.getPath()).length();
        }
        if(patchResult.newApkSize <= 0) {
            patchResult.newApkSize = new File(task.newApkPath).length();
        }

        patchResult.errorCode = errorCode;
        // Failures (negative codes) collapse to result 3, while 0, 1 and 2 (success, cancel and
        // pause) pass through unchanged.
        patchResult.resultCode = errorCode < 0 ? 3 : errorCode;
        patchResult.resultMsg = errorMessage != null ? errorMessage : "";

        ApkPatchLogger.info(logTag, patchResult.toString());

        PatchResultManager.getInstance().saveReport(patchResult);
    }

    /**
     * Checks the signature, then the version, then the algorithm mask, and stops at the first
     * mismatch with -6, -7 or -8. Its errorMessage is read by call() for the log line.
     */
    private boolean checkPatchHeader() {
        int errCode;
        PatchFileHeader pfh = info.patchHeader;

        if (pfh.signature != HEADSIGNATURE) {
            errCode = -6;
            errorMessage = "patch file signature wrong, pfh.signature = " + info.patchHeader.signature
                    + " HEADSIGNATURE: " + HEADSIGNATURE;
        } else if (pfh.version > FINALVERSION) {
            errCode = -7;
            errorMessage = "patch file version not support, pfh.versionCode = " + info.patchHeader.version;
        } else if ((pfh.algorithms & TOTALALGORITHM) == 0) {
            errCode = -8;
            errorMessage = "patchAlorithms not support: " + info.patchHeader.algorithms;
        } else {
            return true;
        }

        failPatch(errCode);
        return false;
    }

    /**
     * V1 directory entry: only the local header is written, plus the descriptor when bit 3 is set,
     * because there is no data to copy. On error it sets errorMessage but leaves failPatch to the
     * caller, which uses -27.
     */
    private boolean mergeDirEntry(String fileName) {
        try {
            info.outputStream.writeEntryHeader(info.entryHeader.localEntry);

            // 写入descriptor
            if ((info.entryHeader.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.entryHeader.descriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "mergeDirEntry failed, fileName = " + fileName + " ,"
                    + ApkPatchLogger.stackTraceOf(e);
            return false;
        }

        return true;
    }

    /**
     * Opens everything the merge needs and sets info.ready only when every step succeeds. Each
     * failing step sets its own code (-37, -5, -33, -4 or -40, -55, -56 or -40, -3) and returns
     * false, leaving already-opened streams for releaseResources. The header and trailer are read
     * from the same decompressed stream the merge goes on reading, so these reads come before any
     * entry data.
     */
    private boolean initPatchInfo() {
        this.info = new PatchInfo();

        try {
            // The patch stream is decompressed through GZIPInputStream with an 8192-byte buffer.
            // PatchReader reads from the wrapped stream, and the bspatch pass later reads
            // patchInputStream directly.
            info.patchInputStream = new GzipBufferedStream(new GZIPInputStream(task.patch, 8192));
            info.patchReader = new PatchReader(info.patchInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "makeGzipIs falied:" + e.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e);
            this.failPatch(-37);
            return false;
        }

        try {
            info.patchHeader = info.patchReader.readPatchHeader();
            patchResult.algorithm = info.patchHeader.algorithms;
            patchResult.diffCount = info.patchHeader.bsdiffCount;
            patchResult.oldMergeFileSize = info.patchHeader.oldMergeSize;
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "getPatchFileHeader() falied:" + e.getClass().getName() + " "
                    + ApkPatchLogger.stackTraceOf(e);
            this.failPatch(-5);
            return false;
        }

        try {
            info.patchFlag = info.patchReader.readTrailer();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "getPatchFlag() falied:" + e.getClass().getName() + " "
                    + ApkPatchLogger.stackTraceOf(e);
            this.failPatch(-33);
            return false;
        }

        // The old APK is parsed up front only for algorithm 32, whose merge looks entries up by
        // name. The bsdiff path opens the old APK as a positioned stream later.
        if (info.patchHeader.algorithms == NORMALCOMPARE32) {
            try {
                info.oldApk = new OldApkReader(task.oldApkPath);
            } catch (Throwable e) {
                e.printStackTrace();
                errorMessage = "failed to decode oldApk: " + e.getClass().getName() + " "
                        + ApkPatchLogger.stackTraceOf(e);
                // An open failure whose message names base.apk gets its own code, -40; any other
                // parse error gets -4.
                if (e.getMessage() != null && e.getMessage().contains("base.apk")
                        && e.getMessage().contains("open failed")) {
                    failPatch(-40);
                } else {
                    failPatch(-4);
                }
                return false;
            }
        }

        if (info.patchHeader.algorithms == BSDIFFCOMPARE64
                || info.patchHeader.algorithms == BSDIFFCOMPARE_CM) {
            costTracker.markEvent(ALL_TASK_ID, TEMP_FILE_TASK_ID);
            try {
                // On the bsdiff path, the merging file is preallocated to the new APK size. The
                // old entry file is preallocated to the merged old data size only while
                // progress.stage is below PREPARED; past that stage it is not preallocated again.
                FileUtils.preallocate(paths.getMergingApkPath(), info.patchHeader.newApkSize);
                if (progress.stage < PATCH_PROGRESS_STAGE_PREPARED) {
                    FileUtils.preallocate(paths.getOldEntryPath(), info.patchHeader.oldMergeSize);
                }
            } catch (IOException e) {
                failPatch(-55);
                errorMessage = "failed to create temp file: " + e.getClass().getName() + " "
                        + ApkPatchLogger.stackTraceOf(e);
                return false;
            }
            costTracker.addElapsed(ALL_TASK_ID, TEMP_FILE_TASK_ID);
            try {
                info.ioPool = new IoPool(this.paths);
            } catch (Throwable e) {
                e.printStackTrace();
                // As with the old APK reader, a FileNotFoundException naming base.apk maps to -40,
                // and any other failure maps to -56.
                if (e instanceof FileNotFoundException && e.getMessage().contains("base.apk")) {
                    failPatch(-40);
                } else {
                    errorMessage = "failed to new IOPool: " + e.getClass().getName() + " "
                            + ApkPatchLogger.stackTraceOf(e);
                    failPatch(-56);
                }
                return false;
            }
        }

        try {
            info.outputStream =
                    new BufferedDataFile(paths.getMergingApkPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            errorMessage = "new ApkOutputStream(mergingApkPath) falied, mergingApkPath = "
                    + paths.getMergingApkPath();
            this.failPatch(-3);
            return false;
        }

        // ready marks a finished init. ensureOutputExists reads it when deciding whether a failure
        // left the expected files behind.
        info.ready = true;
        return true;
    }

    /**
     * Directory entry for the bsdiff path, using info.currentEntry instead of info.entryHeader. An
     * exception while paused or canceled returns false without recording a failure, so a stop is
     * not reported as an error. Other errors fail with -27.
     */
    private boolean mergeDirEntry64(String fileName) {
        try {
            info.outputStream.writeEntryHeader(info.currentEntry.localEntry);

            // 写入descriptor
            if ((info.currentEntry.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.currentEntry.descriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            errorMessage = "mergeDirEntry failed, fileName = " + fileName + " ,"
                    + ApkPatchLogger.stackTraceOf(e);
            failPatch(-27);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Closes each stream held in info, logging and ignoring close errors so one failure does not
     * leave the rest open, and nulls each field. The executor gets an orderly shutdown if still
     * running, and ioPool is released. When info was never created nothing happens, and the
     * buffers are kept too.
     */
    private void releaseResources() {
        if (info != null) {
            if (info.outputStream != null) {
                try {
                    info.outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info.outputStream = null;
            }
            if (info.patchReader != null) {
                try {
                    info.patchReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info.patchReader = null;
            }

            if (info.oldApk != null) {
                try {
                    info.oldApk.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                info.oldApk = null;
            }

            if (info.oldApkStream != null) {
                try {
                    info.oldApkStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                info.oldApkStream = null;
            }

            if (info.taskExecutor != null && !info.taskExecutor.isShutdown()) {
                info.taskExecutor.shutdown();
            }

            if (info.ioPool != null) {
                info.ioPool.release();
            }
            this.buffer = null;
            this.byteBuffer = null;
        }

    }

    /**
     * dataType 3 entry, whose compressed bytes come from the deflate jobs. Only the header is
     * written here, and the output position is moved past compressedSize bytes, leaving room of
     * exactly that size. With bit 3 set, the local header's sizes may be zero under the ZIP
     * format, so the descriptor's size is used. Errors fail with -44 unless stopped.
     */
    private boolean mergeEntryFromPatchSkip(String fileName) {
        try {
            info.outputStream.writeEntryHeader(info.currentEntry.localEntry);

            int compressedSize = (info.currentEntry.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER)
                    == GENERAL_PURPOSE_FLAG_DEFER ? info.currentEntry.descriptor.compressedSize
                    : info.currentEntry.localEntry.compressedSize;

            info.outputStream.skipBytes(compressedSize);

            // 写入descriptor
            if ((info.currentEntry.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.currentEntry.descriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            e.printStackTrace();
            errorMessage = "mergeEntryFromPatch failed, innerErrorCode = " + " fileName = "
                    + fileName + " ," + ApkPatchLogger.stackTraceOf(e);
            failPatch(-44);
            return false;
        }
        return true;
    }

    /**
     * Queues one OldDataTask per bsdiff record, passing the running total of earlier record
     * lengths as its offset: lengths 100, 50 and 70 give offsets 0, 100 and 150. Records already
     * counted in progress.oldDataCount are reported with skip() instead, and once the stage is
     * PREPARED all of them are. A RejectedExecutionException returns false without a new code;
     * pause() and onTaskFailed both shut the executor down.
     */
    private boolean assembleOldData() {
        try {
            if (progress.stage >= PATCH_PROGRESS_STAGE_PREPARED) {
                for (int i = 0; i < info.patchHeader.bsdiffCount; i++) {
                    info.taskExecutor.skip();
                }
                ApkPatchLogger.debug(logTag, "assembleOldData has been done,skip it");
                return true;
            } else {
                int offset = 0;
                BsdiffRecord bfr;
                for (int i = 0; i < info.patchHeader.bsdiffCount; i++) {
                    bfr = (BsdiffRecord) info.bsdiffRecords.get(i);
                    if (i + 1 > progress.oldDataCount) {

                        OldDataTask oldDataTask = new OldDataTask(bfr.oldEntryIndex, offset, bfr.patchOffset,
                                bfr.oldOffset, bfr.length);
                        oldDataTask.setIoPool(info.ioPool);
                        oldDataTask.setListener(taskListener);

                        info.taskExecutor.execute(oldDataTask);
                    } else {
                        info.taskExecutor.skip();
                    }
                    offset += bfr.length;
                }
            }
        } catch (Throwable e) {
            if (!(e instanceof RejectedExecutionException)) {
                e.printStackTrace();
                errorMessage =
                        "assemble old data failed:" + e.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e);
                failPatch(-42);
            }
            return false;
        }
        return true;
    }

    /**
     * V1 path, dataType 2: copies the entry's stored bytes from the old APK, located by name, into
     * the output in chunks of at most PROGRESS_BUFFER_SIZE. proCode follows the step in progress
     * and goes into the message; for example, -2 means the length lookup failed and -5 means a
     * read failed. A zero length skips the copy but still writes the header and the descriptor.
     */
    private boolean mergeEntryFromOldApkV2(String fileName) {
        int proCode = -1;
        try {
            info.outputStream.writeEntryHeader(info.entryHeader.localEntry);

            proCode = -2;
            int oldApkFileDataLength = info.oldApk.getEntryLength(fileName);
            if (oldApkFileDataLength > 0) {
                proCode = -3;
                int offset = info.oldApk.getEntryOffset(fileName);
                proCode = -4;
                info.oldApk.entryStream.seek(offset);
                // Only a positive read reduces the remaining length. A read that returns 0 does
                // not move the loop forward, and -1 ends the copy with an EOFException.
                while (oldApkFileDataLength > 0) {

                    int requestLength = PROGRESS_BUFFER_SIZE;
                    proCode = -4;
                    if (oldApkFileDataLength <= PROGRESS_BUFFER_SIZE) {
                        requestLength = oldApkFileDataLength;
                    }

                    proCode = -5;
                    int actualLength =
                            info.oldApk.entryStream.read(buffer, 0, requestLength);

                    if (actualLength > 0) {
                        proCode = -6;
                        ((Buffer) byteBuffer).clear();
                        ((Buffer) byteBuffer).limit(actualLength);
                        info.outputStream.writeBytes(byteBuffer);
                        oldApkFileDataLength -= actualLength;
                    } else if (actualLength < 0) {
                        throw new EOFException("old apk ended early, remaining = " + oldApkFileDataLength);
                    }
                }
            }

            // 写入descriptor
            if ((info.entryHeader.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.entryHeader.descriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A FileNotFoundException naming base.apk fails with -40, and every other error with
            // -34.
            failPatch(
                    e instanceof FileNotFoundException && e.getMessage().contains("base.apk") ? -40
                            : -34);
            errorMessage =
                    "mergeEntryFromOldApkV2 failed, innerErrorCode = " + proCode + " fileName = "
                            + fileName + " ," + ApkPatchLogger.stackTraceOf(e);
            return false;
        }
        return true;
    }

    /**
     * Bsdiff path, dataType 2: positions the old APK stream at currentEntry.offset, limits it to
     * currentEntry.size, and copies until a read returns 0 or less. The loop keeps no byte count
     * of its own; it relies on the stream ending reads at the limit set here. Errors fail with -34
     * unless stopped.
     */
    private boolean mergeEntryFromOldApkV64(String fileName) {
        try {
            info.outputStream.writeEntryHeader(info.currentEntry.localEntry);

            info.oldApkStream.seek(info.currentEntry.offset);
            info.oldApkStream.setLimit(info.currentEntry.size);

            while (true) {
                int n = info.oldApkStream.read(buffer);
                if (n <= 0) {
                    break;
                }

                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(n);
                info.outputStream.writeBytes(byteBuffer);
            }

            // 写入descriptor
            if ((info.currentEntry.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.currentEntry.descriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            failPatch(-34);
            errorMessage = "mergeEntryFromOldApkV64 failed, innerErrorCode = fileName = "
                    + fileName + " ," + ApkPatchLogger.stackTraceOf(e);
            return false;
        }
        return true;
    }

    /**
     * Used on the failure path of call(), where false turns the outcome into -39. It returns false
     * when init finished (info.ready) but the merging file is absent and empty, or when the patch
     * file is absent and empty. In every other case it returns true.
     */
    private boolean ensureOutputExists() {
        File newApkFile = new File(paths.getMergingApkPath());
        if ((info == null || !info.ready || newApkFile.exists() || newApkFile.length() > 0)) {
            File f = new File(task.patch.getPath());
            if (!f.exists() && !(f.length() > 0)) {
                errorMessage = "patch not exists:" + task.patch.totalSize + "," + stage + ","
                        + canceled + "," + paused + "," + errorMessage;
                return false;
            }

            return true;
        } else {
            errorMessage = "newApkFile.exists(): " + newApkFile.exists() + " length: " + newApkFile.length() + " "
                    + paths.getMergingApkPath();
            return false;
        }
    }

    /**
     * V1 path, dataType 1: copies entry data from the patch until readEntryData returns 0 or less,
     * then writes the descriptor. A stop also ends the loop, and the caller's isStopped check
     * after the switch then ends the merge before progress counts the entry. An EOFException gets
     * a message with the total patch size, and all errors fail with -28.
     */
    private boolean mergeEntryFromPatch(String fileName) {
        int proCode = -1;
        try {
            info.outputStream.writeEntryHeader(info.entryHeader.localEntry);
            proCode = -2;

            while (!isStopped()) {
                int actualLength = info.patchReader.readEntryData(buffer, 0,
                        PROGRESS_BUFFER_SIZE);

                if (actualLength <= 0) {
                    break;
                }
                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(actualLength);
                proCode = -3;
                info.outputStream.writeBytes(byteBuffer);
                proCode = -4;

            }

            // 写入descriptor
            if ((info.entryHeader.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.entryHeader.descriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e instanceof EOFException ? "mergeEntryFromPatch EOF,fileName = "
                    + fileName + ",totalPatchSize=" + task.patch.totalPatchSize :
                    "mergeEntryFromPatch failed, innerErrorCode = " + proCode + " fileName = "
                            + fileName + " ," + ApkPatchLogger.stackTraceOf(e);
            failPatch(-28);
            return false;
        }
        return true;
    }

    private void clearProgress() {
        this.progressStore.clear(task);
    }

    /**
     * Bsdiff path, dataType 1: copies compressedSize bytes from the patch (the descriptor's size
     * when bit 3 is set), asking for at most PROGRESS_BUFFER_SIZE each pass. total advances by
     * what each read returned, so a short read just leads to another pass.
     */
    private boolean mergeEntryFromPatchRaw(String fileName) {
        try {
            info.outputStream.writeEntryHeader(info.currentEntry.localEntry);

            int remain =
                    (info.currentEntry.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                            GENERAL_PURPOSE_FLAG_DEFER ? info.currentEntry.descriptor.compressedSize
                            : info.currentEntry.localEntry.compressedSize;
            int count;

            for (int total = 0; total < remain; total += count) {
                int thisPass = remain - total;
                if (thisPass > PROGRESS_BUFFER_SIZE) {
                    thisPass = PROGRESS_BUFFER_SIZE;
                }
                count = info.patchReader.read(buffer, 0, thisPass);
                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(count);
                info.outputStream.writeBytes(byteBuffer);
            }

            // 写入descriptor
            if ((info.currentEntry.localEntry.flags & GENERAL_PURPOSE_FLAG_DEFER) ==
                    GENERAL_PURPOSE_FLAG_DEFER) {
                info.outputStream.writeRecordHeader(info.currentEntry.descriptor);
            }
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            e.printStackTrace();
            errorMessage = "mergeEntryFromPatch failed, innerErrorCode = " + " fileName = "
                    + fileName + " ," + ApkPatchLogger.stackTraceOf(e);
            failPatch(-28);
            return false;
        }

        return true;
    }

    /**
     * Deletes the three working files. It is called after success, on cancel, on failure, and when
     * saved progress cannot be used.
     */
    private void deleteTempFiles() {
        FileUtils.delete(paths.getOldEntryPath());
        FileUtils.delete(paths.getNewEntryPath());
        FileUtils.delete(paths.getMergingApkPath());
    }

    /**
     * Flushes and closes the output, then moves the merging file to the final new APK path, trying
     * the rename up to four times before failing with -23. innerErrorCode shows whether the flush
     * (-21) or the close (-22) threw. The output field is nulled so releaseResources does not
     * close it again.
     */
    private boolean finishMerge() {
        int innerErrorCode = -21;
        try {
            info.outputStream.flushBuffer();

            innerErrorCode = -22;
            info.outputStream.close();
            info.outputStream = null;

            for (int i = 0; i < 4; i++) {
                if (FileUtils.rename(paths.getMergingApkPath(), task.newApkPath)) {
                    break;
                } else {
                    if (i == 3) { // failed after retry
                        errorMessage = "finishMerge - rename failed";
                        failPatch(-23);
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage =
                    "finishMerge falied," + e.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e);
            failPatch(innerErrorCode);
            return false;
        }
        return true;
    }

    /**
     * Posts entry progress to the listener through TaskScheduler instead of calling it on the
     * patching thread. The counts are read when the runnable runs, not when it is posted.
     */
    private void reportPatchProgress() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onApkPatchProcess(task, info.patchReader.getEntryCount(),
                        info.patchHeader.totalFileCount);
            }
        };
        TaskScheduler.getInstance().submit(runnable);
    }

    /**
     * Compares free space at the new APK's location with an estimate based on the old APK size,
     * less what working files from an earlier run already hold. For algorithm 32 the need is 1.5
     * times the old APK minus the merging file, so a 100 MB old APK with 20 MB already merged
     * needs more than 130 MB free. The bsdiff algorithms need 3 times the old APK minus all three
     * working files. Any other algorithm passes.
     */
    private boolean isEnoughFreeSpace2() {
        long oldApkFileSize = new File(task.oldApkPath).length();

        if (task.patchAlgorithm == NORMALCOMPARE32) {
            long newLength = new File(paths.getMergingApkPath()).length();
            return DeviceInfo2.getStorageFreeSpace(task.newApkPath)
                    > (1.5f * oldApkFileSize) - newLength;
        } else if (task.patchAlgorithm == BSDIFFCOMPARE64
                || task.patchAlgorithm == BSDIFFCOMPARE_CM) {
            long newLength = new File(paths.getMergingApkPath()).length();
            long oldElength = new File(paths.getOldEntryPath()).length();
            long newElength = new File(paths.getNewEntryPath()).length();
            return DeviceInfo2.getStorageFreeSpace(task.newApkPath)
                    > (3f * oldApkFileSize) - newLength - oldElength - newElength;
        }

        return true;
    }

    /**
     * Restores saved fields into the fresh progress only when the files they depend on are still
     * on disk. For algorithm 32 this needs at least one finished entry, an old APK with content,
     * and a merging file at least successFilePosition long. On false, the working files are
     * deleted and call() clears the store, so the run starts over. On true, the report gets
     * reserved = 1.
     */
    private boolean loadLastProgress() {
        boolean ret = true;
        ProgressInfo oldProgressInfo = progressStore.load(task);
        if (oldProgressInfo != null) {
            if (oldProgressInfo.algorithm == NORMALCOMPARE32) {
                if (oldProgressInfo.successEntryCount > 0) {
                    File mergingApkFile = new File(paths.getMergingApkPath());
                    File oldApkFile = new File(task.oldApkPath);
                    if ((!oldApkFile.exists() || !(oldApkFile.length() > 0))
                            || !mergingApkFile.exists() || (mergingApkFile.length()
                            < oldProgressInfo.successFilePosition)) {
                        ApkPatchLogger
                                .warn(logTag, "last newApkFile.exists:" + mergingApkFile.exists()
                                        + " length:" + mergingApkFile.length() + " oldApkFile.exists:"
                                        + oldApkFile.exists() + " length:" + oldApkFile.length());
                        ret = false;
                    } else {
                        progress.successEntryCount = oldProgressInfo.successEntryCount;
                        progress.successFilePosition = oldProgressInfo.successFilePosition;
                        progress.status = oldProgressInfo.status;
                        patchResult.startFileIndex = progress.successEntryCount - 1;
                        ApkPatchLogger.debug(logTag, "loadLastPatchProgress success");
                    }
                } else {
                    ret = false;
                }
            } else if (oldProgressInfo.algorithm == BSDIFFCOMPARE64
                    || oldProgressInfo.algorithm == BSDIFFCOMPARE_CM) {

                // Bsdiff path: each saved stage needs the file that stage produced. Stage 0 keeps
                // the count of extracted old-data jobs if the old entry file exists. PREPARED also
                // keeps the bspatch position and deflate count when the new entry file exists.
                // FILE_INFLATED keeps the deflate count when the merging file exists, and
                // DELTA_PATCHED needs only the merging file.
                switch (oldProgressInfo.stage) {
                    case 0: {
                        File oldEntryFile = new File(paths.getOldEntryPath());
                        if (oldEntryFile.exists()) {
                            progress.oldDataCount = oldProgressInfo.oldDataCount;
                        } else {
                            ApkPatchLogger.debug(logTag,
                                    "load progress info failed,oldEntryFile is not existed");
                            ret = false;
                        }
                        break;
                    }
                    case PATCH_PROGRESS_STAGE_PREPARED: {
                        File oldEntryFile = new File(paths.getOldEntryPath());
                        if (oldEntryFile.exists()) {
                            progress.stage = oldProgressInfo.stage;
                            File newEntryFile = new File(paths.getNewEntryPath());
                            if (newEntryFile.exists()) {
                                progress.bspatchProgress = oldProgressInfo.bspatchProgress;
                                progress.bspatchRead = oldProgressInfo.bspatchRead;
                                progress.bspatchWritten = oldProgressInfo.bspatchWritten;
                                progress.deflateCount = oldProgressInfo.deflateCount;
                            }
                        } else {
                            ApkPatchLogger.debug(logTag,
                                    "load progress info failed,oldEntryFile is not existed");
                            ret = false;
                        }
                        break;
                    }
                    case PATCH_PROGRESS_STAGE_FILE_INFLATED: {
                        File newEntryFile = new File(paths.getNewEntryPath());
                        if (newEntryFile.exists()) {
                            progress.stage = oldProgressInfo.stage;
                            File newApkMergingFile = new File(paths.getMergingApkPath());
                            if (newApkMergingFile.exists()) {
                                progress.deflateCount = oldProgressInfo.deflateCount;
                            }
                        } else {
                            ApkPatchLogger.debug(logTag,
                                    "load progress info failed,newEntryFile is not existed");
                            ret = false;
                        }
                        break;
                    }
                    case PATCH_PROGRESS_STAGE_DELTA_PATCHED: {
                        File newApkMergingFile = new File(paths.getMergingApkPath());
                        if (newApkMergingFile.exists()) {
                            progress.stage = oldProgressInfo.stage;
                        } else {
                            ApkPatchLogger.debug(logTag,
                                    "load progress info failed,newApkMergingFile is not existed");
                            ret = false;
                        }
                        break;
                    }
                }
                if (ret) {
                    ApkPatchLogger.debug(logTag,
                            "loadLastPatchProgress success" + ",taskInfo:" + progress);
                }

            } else {
                ret = false;
            }

        } else {
            ret = false;
            ApkPatchLogger.debug(logTag, "no last patch progress info");
        }


        if (!ret) {
            deleteTempFiles();
        } else {
            patchResult.reserved = 1;
        }


        return ret;
    }


    /**
     * Copies what is left of the patch stream after the last V1 entry into the output, until read
     * returns 0 or less; this tail ends the new APK. Errors fail with -36.
     */
    private boolean mergeCentralDirNew() {
        try {
            int n;

            while ((n = info.patchReader.read(buffer)) > 0) {
                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(n);
                info.outputStream.writeBytes(byteBuffer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "mergeCdfhAndEocdNew falied," + e.getClass().getName() + " "
                    + ApkPatchLogger.stackTraceOf(e);
            failPatch(-36);
            return false;
        }
    }

    /**
     * Same tail copy for the bsdiff path, except that an error while paused or canceled returns
     * false without recording a failure.
     */
    private boolean mergeCentralDirAndEocd64() {
        try {
            int n;

            while ((n = info.patchReader.read(buffer)) > 0) {
                ((Buffer) byteBuffer).clear();
                ((Buffer) byteBuffer).limit(n);
                info.outputStream.writeBytes(byteBuffer);
            }
            return true;
        } catch (Exception e) {
            if (isStopped()) {
                return false;
            }
            e.printStackTrace();
            errorMessage = "mergeCdfhAndEocd64 falied," + e.getClass().getName() + " "
                    + ApkPatchLogger.stackTraceOf(e);
            failPatch(-36);
            return false;
        }
    }

    /**
     * Bsdiff merge. Every step reads one patch stream in sequence, so the order is fixed: bsdiff
     * records, compress records, the diff length and diff data, entry headers with raw data, then
     * the tail. Between these reads it waits for old-data jobs and runs bspatch, which queues
     * deflate jobs as entries appear. It then writes the entries, waits for the deflate jobs, and
     * renames the result.
     */
    private boolean patchMergeBsdiff() {
        ApkPatchLogger.debug(logTag, "begin to patchMergeBsdiffV2()");
        // 第一步读取bsdiffRecord
        try {
            info.bsdiffRecords = info.patchReader.readFileList();
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -41;
            errorMessage =
                    "get bsdiffRecord error" + e.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e);
            this.failPatch(errorCode);
            return false;
        }

        // 第二步生成oldmergedentry
        info.taskExecutor = new TaskExecutor2(info.patchHeader.bsdiffCount);

        // The inflate timer covers the old-data jobs, from their submission just below to the wait
        // that follows.
        costTracker.markEvent(ALL_TASK_ID, INFLATE_TASK_ID);
        ApkPatchLogger.debug("cost analysis", "inflate begin,time = "
                + costTracker.getStat(ALL_TASK_ID, INFLATE_TASK_ID).getStartTime());
        if (!assembleOldData()) {
            return false;
        }

        // 第三步读取压缩信息
        try {
            info.compressRecords = info.patchReader.readEntryList();
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -53;
            errorMessage = "get compressRecord error" + e.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e);
            this.failPatch(errorCode);
            return false;
        }

        try {

            if (info.taskExecutor != null) {

                // Background tasks wait at most 300 seconds for the old-data jobs and fail with
                // -58 on timeout; others wait without a limit.
                if (patchResult.uiType.equals(UITYPE_BACKGROUND)) {
                    if (!info.taskExecutor.awaitCompletion(300, TimeUnit.SECONDS)) {
                        failPatch(-58);
                        return false;
                    }
                } else {
                    info.taskExecutor.waitCompletion();
                }

                // A job failure has already marked the status in onTaskFailed. handleFailure marks
                // it again here, keeping that job's errorCode, and the run stops.
                if (isStopped()) {
                    return true;//paused or canceled.
                } else if (errorCode != 0) {
                    this.handleFailure();
                    return false;
                }

                // The bsdiff records are not needed after extraction. ioPool is told the old-data
                // phase is over before bspatch starts.
                info.bsdiffRecords.clear();
                info.ioPool.endOldDataPhase();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            errorMessage = "wait for inflateTaskExecutor error" + e.getClass().getName() + " " +
                    ApkPatchLogger.stackTraceOf(e);
            failPatch(-54);
            return false;
        }

        costTracker.addElapsed(ALL_TASK_ID, INFLATE_TASK_ID);
        ApkPatchLogger.debug("cost analysis",
                "inflate done,cost = " + costTracker.getStat(ALL_TASK_ID, INFLATE_TASK_ID).getCostTime());

        int diffFileLen;

        try {
            // Length of the diff data that follows. A resumed run that already has bspatch output
            // uses it to skip that data.
            diffFileLen = info.patchReader.readInt();
            if (diffFileLen < 0) {
                errorMessage = "diffFileLen < 0";
                failPatch(-1);
                return false;
            } else {
                patchResult.diffFileSize = diffFileLen;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            errorMessage = "read diffFileLen error";
            failPatch(-1);
            return false;
        }


        costTracker.markEvent(ALL_TASK_ID, BSPATCH_TASK_ID);

        // 第四步做bspatch
        if (progress.stage < PATCH_PROGRESS_STAGE_FILE_INFLATED) {
            // No bspatch output yet, so bspatch runs from the old entry file to the new entry
            // file, reading diff data straight from patchInputStream. The offsets array marks
            // where each new entry ends. bspatchListener queues deflate jobs as those ends are
            // reached and saves progress along the way. progress, which holds any restored bspatch
            // position, is passed in too.
            info.taskExecutor.setExpected(info.patchHeader.bsdiffCount);
            try {
                info.bsdiffPatcher = new PatchApplier();
                info.bsdiffPatcher
                        .applyPatch(paths.getOldEntryPath(), paths.getNewEntryPath(), info.patchInputStream,
                                computeEntryOffsets(info.compressRecords), bspatchListener, progress);

                if (isStopped()) {
                    return true;
                }
            } catch (Exception e1) {
                if (!isStopped()) {
                    e1.printStackTrace();
                    errorMessage =
                            "BspatchError:" + e1.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(e1);
                    failPatch(-47);
                } else {
                    ApkPatchLogger.debug(logTag, "bspatch exit because of pause");
                }
                return false;
            }
        } else if (progress.stage == PATCH_PROGRESS_STAGE_FILE_INFLATED) {
            try {
                info.taskExecutor.setExpected(info.patchHeader.bsdiffCount);
                // bspatch finished in a saved run. The diff bytes are skipped so the stream
                // reaches the entry headers, and onEntryReached with the last index queues deflate
                // jobs for every entry not yet counted in deflateCount.
                info.patchInputStream.skip(diffFileLen);
                bspatchListener.onEntryReached(info.patchHeader.bsdiffCount - 1);
                ApkPatchLogger.debug(logTag, "bspatch has been done,skip it");
            } catch (IOException e) {
                errorMessage = "skip bspatch error";
                failPatch(-1);
                e.printStackTrace();
                return false;
            }
        } else if (progress.stage == PATCH_PROGRESS_STAGE_DELTA_PATCHED) {
            try {
                ApkPatchLogger.debug(logTag, "bspatch has been done,skip it");
                // Deflating also finished in a saved run, so only the diff bytes are skipped and
                // no deflate jobs are queued.
                info.patchInputStream.skip(diffFileLen);
                ApkPatchLogger.debug(logTag, "deflate has been done,skip it");
            } catch (IOException e) {
                errorMessage = "skip deflate error";
                failPatch(-1);
                e.printStackTrace();
                return false;
            }
        }
        // 第五步生成一个输入流来writeentry

        if (errorCode != 0) {
            // A deflate job may already have failed during bspatch; in that case the merge stops
            // before any entry is written.
            return false;
        }

        try {
            // Bsdiff entries copied from the old APK are read through this positioned stream
            // rather than looked up by name.
            info.oldApkStream = new OldApkStream(task.oldApkPath);
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "new oldApk RafStream failed " + e.getClass().getName() + " " + ApkPatchLogger
                    .stackTraceOf(e);
            errorCode = e.getMessage() != null && e.getMessage().contains("base.apk")
                    && e.getMessage().contains("open failed") ? -40 : -45;
            failPatch(errorCode);
            return false;
        }

        costTracker.markEvent(ALL_TASK_ID, WRITE_TASK_ID);

        // Writes all totalFileCount entries in patch order, checking for a stop before each one.
        // dataType picks the source of each entry's data.
        for (int index = 0; index < info.patchHeader.totalFileCount; index++) {
            if (isStopped()) {
                return false;
            }
            try {
                info.currentEntry = info.patchReader.readFileHeader();
            } catch (Exception e1) {
                errorMessage = "getNextEntry64() failed " + e1.getClass().getName() +
                        " " + ApkPatchLogger.stackTraceOf(e1);
                failPatch(-15);
                e1.printStackTrace();
                return false;
            }

            String entryFileName;
            try {
                entryFileName = new String(info.currentEntry.localEntry.entryName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                errorMessage = "UnsupportedEncodingException when get entryFileName";
                failPatch(-1);
                return false;
            }

            switch (info.currentEntry.dataType) {
                case 0: // 目录项

                    if (!mergeDirEntry64(entryFileName)) {
                        return false;
                    }
                    break;
                case 1: // 数据来自patch
                    if (!mergeEntryFromPatchRaw(entryFileName)) {
                        return false;
                    }
                    break;
                case 2: // 数据来自旧apk
                    if (!mergeEntryFromOldApkV64(entryFileName)) {
                        return false;
                    }
                    break;
                case 3: // 数据区由压缩任务写入，这里跳过
                    if (!mergeEntryFromPatchSkip(entryFileName)) {
                        return false;
                    }
                    break;
                default:
                    errorMessage = "Unsupport fileDataType: " + info.currentEntry.dataType
                            + ",entryFileName=" + entryFileName;
                    failPatch(-31);
                    return false;

            }
        }


        if (!mergeCentralDirAndEocd64()) {
            return false;
        }
        costTracker.addElapsed(ALL_TASK_ID, WRITE_TASK_ID);
        ApkPatchLogger.debug(logTag, "finish to write new apk except deflated file , cost:"
                + costTracker.getStat(ALL_TASK_ID, WRITE_TASK_ID).getCostTime());
        try {
            if (this.info.taskExecutor != null) {

                if (patchResult.uiType.equals(UITYPE_BACKGROUND)) {
                    // Deflate jobs may still be running after the tail is written. Background
                    // tasks wait at most 500 seconds for them and fail with -58 on timeout.
                    if (!this.info.taskExecutor.awaitCompletion(500, TimeUnit.SECONDS)) {
                        failPatch(-58);
                        return false;
                    }
                } else {
                    this.info.taskExecutor.waitCompletion();
                }
            }
            if (isStopped()) {
                return false;//paused or canceled.
            } else if (errorCode != 0) {
                this.handleFailure();
                return false;
            }
            // The output is complete only after every deflate job has finished, so the rename in
            // finishMerge comes after this wait. Working files are deleted only once it succeeds.
            this.info.ioPool.endDeflatePhase();
        } catch (InterruptedException e) {
            errorMessage = "deflateTaskExecutor.join() error:" + e.getClass().getName() +
                    " " + ApkPatchLogger.stackTraceOf(e);
            failPatch(-1);
            e.printStackTrace();
            return false;
        }

        boolean mergeRet = finishMerge();
        if (mergeRet) {
            finishSucceed();
            ApkPatchLogger.info(logTag, "patch succeed");
            deleteTempFiles();
        } else {
            return false;
        }
        return true;
    }

    /**
     * V1 merge: reads entry headers one by one and writes each entry straight into the merging
     * file. Data comes from the patch (type 1) or the old APK (type 2); directories (type 0) have
     * none. A null header means all entries are read, so the tail is copied, the file renamed, and
     * success set. Each failure returns at once with its code already set.
     */
    private void patchMergeV1() {
        // merge entries
        stage = 6;
        while (true) {
            if (isStopped()) {
                break;
            }

            long debugStartTime = System.currentTimeMillis();

            try {
                info.entryHeader = info.patchReader.readNextEntryHeader();
            } catch (Exception e2) {
                e2.printStackTrace();
                failPatch(-15);
                return;
            }

            if (info.entryHeader == null) {
                if (mergeCentralDirNew()) {
                    if (finishMerge()) {
                        ApkPatchLogger.info(logTag, "patch succeed");
                        finishSucceed();
                    }
                }
                break;
            }

            String entryFileName = "";
            try {
                entryFileName =
                        new String(info.entryHeader.localEntry.entryName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Entries written in a saved run are not written again. With successEntryCount 30,
            // entries 1 to 29 only have their patch data skipped. Entry 30 also moves the output
            // back to successFilePosition, and writing resumes with entry 31.
            final boolean isResume = progress != null && progress.successEntryCount > 0;
            if (isResume && info.patchReader.getEntryCount()
                    <= progress.successEntryCount) {
                if (!skipLastPatchEntry()) {
                    return;
                }

                continue;
            }

            switch (info.entryHeader.dataType) {
                case 1: { // 数据来自patch
                    if (!mergeEntryFromPatch(entryFileName)) {
                        return;
                    }
                    break;
                }
                case 0: { // 目录项
                    if (!mergeDirEntry(entryFileName)) {
                        failPatch(-27);
                        return;
                    }
                    break;
                }
                case 2: { // 数据来自旧apk
                    if (!mergeEntryFromOldApkV2(entryFileName)) {
                        return;
                    }
                    break;
                }
                default: {
                    errorMessage = "Unsupport fileDataType: " + info.entryHeader.dataType
                            + " DataSize: "
                            + info.entryHeader.dataSize + " HeaderSize: " + info.entryHeader
                            .headerSize() + " curPosition:" + info.patchReader.getBytesRead() + " "
                            + entryFileName;
                    failPatch(-31);
                    return;
                }
            }

            // Checked before updateProgress, so an entry cut short by a stop is not counted as
            // done.
            if (isStopped()) {
                break;
            }
            updateProgress();
            // Saves and reports at each quarter of totalFileCount except at the last entry. With
            // 100 entries the quarter is 25, so counts 25, 50 and 75 trigger it; the end is
            // handled by the null-header branch.
            if (info.patchReader.getEntryCount() != info.patchHeader.totalFileCount
                    && info.patchReader.getEntryCount() %
                    (info.patchHeader.totalFileCount / 4) == 0) {
                reportPatchProgress();
                saveProgress();
                ApkPatchLogger.debug(logTag, "Log when patch 1/4,cost:" + (System.currentTimeMillis() - debugStartTime)
                        + "ms");
            }
        }
    }

    /**
     * Synchronized with saveProgress, so a save from a worker callback never pairs a file position
     * from one entry with a count from another.
     */
    private synchronized void updateProgress() {
        this.progress.successFilePosition = info.outputStream.getOffset();
        progress.successEntryCount = info.patchReader.getEntryCount();
    }

    /**
     * Stores progress through ProgressStore, then flushes the output buffer. It returns true only
     * when both progress and an open output exist and the store reports success; a missing output
     * returns false without error. Any throwable becomes failure -57. It is synchronized because
     * worker callbacks and the patching thread both call it.
     */
    private synchronized boolean saveProgress() {
        try {
            if (progressStore != null && progress != null) {
                if (this.info != null && info.outputStream != null) {
                    if (progressStore.save(progress)) {
                        if (this.info != null && info.outputStream != null) {
                            info.outputStream.flushBuffer(); // because buffer,
                            // must do this
                        }
                        if (progress.algorithm == NORMALCOMPARE32) {
                            ApkPatchLogger.debug(logTag, "savePatchProgress success, algorithm="
                                    + progress.algorithm + " successEntryCount:" + progress.successEntryCount
                                    + " successFilePosition:" + progress.successFilePosition);
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            errorMessage = "savePatchProgress failed" + t.getClass().getName() + ": "
                    + ApkPatchLogger.stackTraceOf(t);
            failPatch(-57);
        }
        return false;
    }

    /**
     * Marks the status failed like failPatch but keeps the errorCode already set, which after a
     * job failure holds that job's code.
     */
    private void handleFailure() {
        if (!isStopped()) {
            ApkPatchLogger
                    .debug(logTag, "patchFailed errCode = " + errorCode + " errMsg = " + errorMessage);
        }
        setStatus(STATUS_FAILED);
    }

    /**
     * finished stops setQueueSize from changing the report after success.
     */
    private void finishSucceed() {
        finished = true;
        errorCode = RESULT_CODE_SUCCESS;
        this.setStatus(STATUS_SUCCESS);
    }

    // 处理重合的部分，返回bufferedFileDescriptor到原位置
    private boolean skipLastPatchEntry() {
        // Runs on resume for each entry already written. Types 1, 3 and 4 carry data in the patch,
        // which is consumed so the next header can be read. At the last saved entry, the output
        // moves to successFilePosition so new writes overwrite anything written after the save.
        // innerErrorCode is -24 for the skip and -26 for the seek.
        int innerErrorCode = -24;
        try {
            // 跳过patch中该条目的数据
            if (info.entryHeader.dataType == 1 ||
                    info.entryHeader.dataType == 3 || info.entryHeader.dataType == 4) {
                info.patchReader.skipEntryData();
            }
            if (info.patchReader.getEntryCount() == progress.successEntryCount) {
                innerErrorCode = -26;
                if (progress.successFilePosition > 0) {
                    info.outputStream.seekTo((int) progress.successFilePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "skipLastPatchEntryV2 failed: " + e.getClass().getName() + " " + ApkPatchLogger
                    .stackTraceOf(e);
            failPatch(innerErrorCode);
            return false;
        }

        return true;
    }

    /**
     * Turns each record's outputLength into a running end offset: lengths 10, 20 and 5 give 10, 30
     * and 35. The array is passed to bspatch together with bspatchListener.
     */
    public int[] computeEntryOffsets(final List list) {
        int[] outputOffsets = new int[list.size()];
        int outputOffset = 0;
        for (int i = 0; i < list.size(); i++) {
            final CompressRecord record = (CompressRecord) list.get(i);
            outputOffset += record.outputLength;
            outputOffsets[i] = outputOffset;
        }
        return outputOffsets;
    }

    /**
     * Records in the report how many tasks are patching at once; the call is ignored after
     * success.
     */
    public void setQueueSize(int patchingCount) {
        if (!finished) {
            patchResult.patchingTaskCount = patchingCount;
            ApkPatchLogger.debug(logTag + "-PatchingTask", "setPatchingTaskCount:" + patchingCount);
        }
    }

    public void setStatus(int status) {
        progress.status = status;
    }

    /**
     * Runs the whole task and returns progress.status. A stop requested before start skips all
     * work. The finally block chooses by outcome: success clears saved progress. Cancel clears it,
     * deletes the working files and sets code 1. Pause cancels queued jobs and saves progress with
     * code 2. Anything else is a failure whose files and saved progress are removed. Each cleanup
     * step catches its own throwables, so the report and releaseResources still run.
     */
    @Override
    public Integer call() {
        long debugStartTime = System.currentTimeMillis();

        stage = 0;
        try {
            ApkPatchLogger.debug(logTag, "start patching");
            setStatus(STATUS_IN_PATCHING);
            notifyStateChanged();

            if (canceled) {
                ApkPatchLogger.debug(logTag, "canceling");
            } else if (paused) {
                ApkPatchLogger.debug(logTag, "pausing");
            } else {
                costTracker.markEvent(ALL_TASK_ID);
                // 检验存储空间充足与否
                stage = 1;
                if (!isEnoughFreeSpace2()) {
                    ApkPatchLogger.warn(logTag, "isEnoughFreeSpace() == false");
                    failPatch(-2);
                } else {
                    // 初始化合并状态文件
                    stage = 2;
                    // When saved progress cannot be used, its stored record is cleared as well as
                    // the working files, and the run starts from nothing.
                    if (!loadLastProgress()) {
                        clearProgress();
                    }
                    stage = 3;
                    if (!initPatchInfo()) {
                        ApkPatchLogger.error(logTag, "apkPatchInfoInit() = false, " + errorMessage);
                    } else if (!checkPatchHeader()) {
                        ApkPatchLogger.error(logTag, "apkPatchInfoCheck() = false, " + errorMessage);
                    } else {
                        stage = 4;
                        if (info.patchHeader.algorithms == NORMALCOMPARE32) {
                            patchMergeV1();
                        } else if (info.patchHeader.algorithms == BSDIFFCOMPARE64
                                || info.patchHeader.algorithms == BSDIFFCOMPARE_CM) {
                            patchMergeBsdiff();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // A throwable whose message contains "No space" is reported as -59, and any other as
            // -1. The message records the step marker and the stop flags.
            if (t.getMessage() != null && t.getMessage().contains("No space")) {
                failPatch(-59);
            } else {
                failPatch(-1);
            }
            errorMessage = "proCode = " + stage + " pause = " + paused + " cancel = " + canceled
                    + " status: " + progress.status + " " + t.getClass().getName() + " " + ApkPatchLogger
                    .stackTraceOf(t);

        } finally {
            try {
                if (progress.status == STATUS_SUCCESS) {
                    progressStore.clear(task);
                } else if (canceled) {
                    progressStore.clear(task);
                    FileUtils.delete(paths.getMergingApkPath());
                    deleteTempFiles();
                    errorCode = RESULT_CODE_CANCEL;
                    setStatus(STATUS_CANCELED);
                } else if (paused) {
                    ApkPatchLogger.debug(logTag, "finally,join");
                    // Pause keeps the working files and saves progress so the next run resumes.
                    // saveProgress has to run before releaseResources, because it does nothing
                    // once outputStream is closed and nulled.
                    if (this.info != null && this.info.taskExecutor != null) {
                        info.taskExecutor.cancelAll();
                    }
                    saveProgress();
                    errorCode = RESULT_CODE_CANCEL + 1;
                    setStatus(STATUS_PAUSED);

                } else {
                    // Failure cleanup: a "No space" message becomes -59. Otherwise, unless the
                    // free-space check failed with -2, missing output or patch files become -39.
                    // Working files and saved progress are then removed.
                    if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("No space")) {
                        failPatch(-59);
                    } else if (errorCode != -2 && !ensureOutputExists()) {
                        failPatch(-39);
                    }
                    deleteTempFiles();
                    clearProgress();

                }
            } catch (Throwable t) {
                ApkPatchLogger.error(logTag, t.getClass().getName() + " " + ApkPatchLogger.stackTraceOf(t));
                t.printStackTrace();
            }
            try {
                costTracker.addElapsed(ALL_TASK_ID);

                // The report runs later on TaskScheduler with the info captured now.
                // releaseResources below closes streams but leaves patchHeader, which is what the
                // report reads.
                Runnable runnable = new ResultTask(info);
                TaskScheduler.getInstance().submit(runnable);

            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                releaseResources();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        ApkPatchLogger.info(logTag,
                "[patch finished] cost: " + (System.currentTimeMillis() - debugStartTime) +
                        " status = " + progress.status + " errCode = " + errorCode + " errMsg = " + errorMessage);

        return progress.status;
    }

    public void notifyStateChanged() {
        callback.onApkPatchState(task, progress.status, errorCode, errorMessage);
    }

    /**
     * Called from another thread while call() runs. It sets the flag that every loop checks
     * through isStopped(), then shuts the executor down, stops bspatch, and closes the patch and
     * old APK streams. Later reads fail, and the catch blocks that check isStopped() return
     * without recording a failure. call() then saves progress and sets STATUS_PAUSED. A request
     * that comes while already stopped is ignored.
     */
    public void pause() {
        ApkPatchLogger.debug(logTag, "pause");
        if (isStopped()) {
            ApkPatchLogger.info(logTag, "ignore pause, stop request is running, status: " + progress.status);
            return;
        }
        paused = true;
        setStatus(STATUS_PAUSING);
        notifyStateChanged();
        // info is read into a local each time because call() may create it on its own thread while
        // this runs.
        PatchInfo patchInfo = this.info;
        if (patchInfo != null) {
            TaskExecutor2 executor = patchInfo.taskExecutor;
            if (executor != null) {
                executor.shutdown();
            }
        }
        PatchInfo currentInfo = this.info;
        if (currentInfo != null) {
            PatchApplier patcher = currentInfo.bsdiffPatcher;
            if (patcher != null) {
                patcher.stop();
            }
        }
        try {
            task.patch.close();
        } catch (IOException e) {
            e.printStackTrace();
            ApkPatchLogger.warn(logTag, "pause, task.patchInputStream close failed");
        }
        try {
            PatchInfo lastInfo = this.info;
            if (lastInfo != null && lastInfo.oldApk != null) {
                this.info.oldApk.close();
                this.info.oldApk = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ApkPatchLogger.warn(logTag, "pause, apkPatchInfo.oldApk close failed");
        }
    }

    public boolean isStopped() {
        return paused || canceled;
    }

    /**
     * Runs reportResult off the patching thread. Any exception from the report is printed there
     * and goes no further.
     */
    private class ResultTask implements Runnable {
        private PatchInfo info;

        ResultTask(PatchInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            try {
                reportResult(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Per-run working state created by initPatchInfo. The V1 path uses entryHeader and oldApk. The
     * bsdiff path uses currentEntry, the record lists, bsdiffPatcher, taskExecutor, oldApkStream
     * and ioPool. Both paths write through outputStream.
     */
    static class PatchInfo {
        PatchFileHeader patchHeader;
        PatchFlag patchFlag;
        EntryHeader entryHeader;

        InputStream patchInputStream;
        PatchReader patchReader;
        OldApkReader oldApk;

        EntryInfo currentEntry;
        /**
         * BsdiffRecord items, one per old-data job, cleared once extraction has finished.
         */
        List bsdiffRecords;
        /**
         * CompressRecord items, read by computeEntryOffsets and by bspatchListener when queueing
         * deflate jobs.
         */
        List compressRecords;//保存的是new entry的meta信息
        PatchApplier bsdiffPatcher;
        TaskExecutor2 taskExecutor;
        OldApkStream oldApkStream = null;
        IoPool ioPool;

        BufferedDataFile outputStream;
        /**
         * Set last in initPatchInfo, so it is true only when every stream opened.
         * ensureOutputExists reads it.
         */
        boolean ready = false;
    }


}
