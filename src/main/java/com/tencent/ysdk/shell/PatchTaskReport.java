/*
 * Mutable record of one APK patch task: identity and versions, hashes and sizes, download timing,
 * per-phase patch timings and the outcome. Callers fill the public fields directly; toString lays
 * a chosen subset out as labelled lines in blank-line-separated groups and derives two durations
 * from the stored timestamps.
 */
package com.tencent.ysdk.shell;

public final class PatchTaskReport {
    /**
     * Strings default to empty and numbers to 0, so an unfilled field prints as blank or 0 rather
     * than null; taskName is the one field left null.
     */
    public String taskId = "";               // 本次任务ID
    public String packageName = "";        // 包名
    public long appId = 0;                   // 应用ID
    public long apkId = 0;                   // APK ID
    public int localVersionCode = 0;                // 本地版本号
    public String localVersionName = "";       // 本地版本名
    public int targetVersionCode = 0;               // 目标版本号
    public String targetVersionName = "";      // 目标版本名
    public String oldApkMd5 = "";
    public String patchMd5 = "";
    public String newApkMd5 = "";
    public String downloadUrl = "";

    /**
     * Merge and diff counters and sizes are ints, while the APK and download sizes below are
     * longs.
     */
    public int diffCount = 0;
    public int oldMergeFileSize = 0;
    public int newMergeFileSize = 0;
    public int diffFileSize = 0;

    public long downloadStartTime = 0;          // 下载开始时间
    public long downloadEndTime = 0;            // 下载结束时间
    public long downloadFileSize = 0;           // 下载文件大小
    /**
     * Starts at -1, as does algorithm, while every other numeric field starts at 0.
     */
    public int downloadResult = -1;            // 下载结果
    public String resultExtra = "";

    public long oldApkSize = 0;
    public long patchSize = 0;
    public long newApkSize = 0;

    /**
     * startTime and endTime bound the whole task; toString subtracts them for the total cost.
     */
    public long startTime = 0;
    public long endTime = 0;
    public long startFileIndex = 0;
    public long endFileIndex = 0;
    public long totalFileCount = 0;
    public int resultCode = 0;
    public int errorCode = 0;  // 错误码
    public String resultMsg = "";      // 错误消息
    public int algorithm = -1;
    public String uiTypeExtra = "";
    public String uiType = "";

    /**
     * Timing breakdown of the patch phases; epTime, deflateEndTime, npTime, oldApkCheckTime and
     * uiFeedbackTime are set here but never printed by toString.
     */
    public int patchingTaskCount = 0;
    public long tempFileCost = 0;
    public long inflateStartTime = 0;
    public long inflateCostTime = 0;
    public long bspatchCostTime = 0;
    public long deflateStartTime = 0;
    public long deflateCostTime = 0;
    public long writeCostTime = 0;
    public int reserved = 0;
    public long epTime = 0;
    public long deflateEndTime = 0;
    public long npTime = 0;
    public long oldApkCheckTime = 0;
    public long uiFeedbackTime = 0;

    /**
     * Not printed by toString, and not initialised, unlike the fields above.
     */
    public String taskName;

    @Override
    public String toString() {
        // Each entry starts with a newline, and a lone SEPARATOR append closes a group, leaving a
        // blank line between groups.
        final String SEPARATOR = "\n";

        StringBuilder builder = new StringBuilder();
        // Output therefore begins with a newline and "-->" before the first labelled line.
        builder.append(SEPARATOR).append("-->");

        // 本次任务ID
        builder.append(SEPARATOR).append("mTaskId: ").append(taskId);
        // 包名
        builder.append(SEPARATOR).append("mPackageName: ").append(packageName);
        // 应用ID
        builder.append(SEPARATOR).append("mAppId: ").append(appId);
        // APK ID
        builder.append(SEPARATOR).append("mApkId: ").append(apkId);
        // 本地版本号
        builder.append(SEPARATOR).append("mLocalVersionCode: ").append(localVersionCode);
        // 本地版本名
        builder.append(SEPARATOR).append("mLocalVersionName: ").append(localVersionName);
        // 目标版本号
        builder.append(SEPARATOR).append("mTargetVersionCode: ").append(targetVersionCode);
        // 目标版本名
        builder.append(SEPARATOR).append("mTargetVersionName: ").append(targetVersionName);
        builder.append(SEPARATOR);

        // 下载开始时间
        builder.append(SEPARATOR).append("mDownloadStartTime: ").append(downloadStartTime);
        // 下载结束时间
        builder.append(SEPARATOR).append("mDownloadEndTime: ").append(downloadEndTime);
        // 下载文件大小
        builder.append(SEPARATOR).append("mDownloadFileSize: ").append(downloadFileSize);
        // 下载结果
        builder.append(SEPARATOR).append("mDownloadResult: ").append(downloadResult);
        builder.append(SEPARATOR);

        // Sizes print as raw numbers with no unit.
        builder.append(SEPARATOR).append("mOldApkSize: ").append(oldApkSize);
        builder.append(SEPARATOR).append("mPatchSize: ").append(patchSize);
        builder.append(SEPARATOR).append("mNewApkSize: ").append(newApkSize);
        builder.append(SEPARATOR);
        
        builder.append(SEPARATOR).append("diffCount: ").append(diffCount);
        builder.append(SEPARATOR).append("diffFileSize: ").append(diffFileSize);
        builder.append(SEPARATOR).append("oldMergeFileSize: ").append(oldMergeFileSize);
        builder.append(SEPARATOR).append("newMergeFileSize: ").append(newMergeFileSize);
        builder.append(SEPARATOR);

        builder.append(SEPARATOR).append("mStartTime: ").append(startTime);
        builder.append(SEPARATOR).append("mEndTime: ").append(endTime);
        builder.append(SEPARATOR).append("mStartFileIndex: ").append(startFileIndex);

        builder.append(SEPARATOR).append("mEndFileIndex: ").append(endFileIndex);
        builder.append(SEPARATOR).append("mTotalFileCount: ").append(totalFileCount);

        // resultCode and errorCode are printed separately; neither is derived from downloadResult.
        builder.append(SEPARATOR).append("mResultCode: ").append(resultCode);
        // 错误码
        builder.append(SEPARATOR).append("mErrorCode: ").append(errorCode);
        // 错误消息
        builder.append(SEPARATOR).append("mResultMsg: ").append(resultMsg);
        builder.append(SEPARATOR).append("mAlgorithm: ").append(algorithm);
        builder.append(SEPARATOR).append("mUiType: ").append(uiType);

        builder.append(SEPARATOR).append("mPatchingTaskCount: ").append(patchingTaskCount);
        builder.append(SEPARATOR);

        // Only the four cost fields get an ms suffix; the two start times are printed as raw
        // timestamps.
        builder.append(SEPARATOR).append("mTempFileCost: ").append(tempFileCost);
        builder.append(SEPARATOR).append("mInflateStartTime: ").append(inflateStartTime);
        builder.append(SEPARATOR).append("mInflateCostTime: ").append(inflateCostTime).append("ms");
        builder.append(SEPARATOR).append("mBspatchCostTime: ").append(bspatchCostTime).append("ms");
        builder.append(SEPARATOR).append("mDeflateStartTime: ").append(deflateStartTime);
        builder.append(SEPARATOR).append("mDeflateCostTime: ").append(deflateCostTime).append("ms");
        builder.append(SEPARATOR).append("mWriteCostTime: ").append(writeCostTime).append("ms");
        // The final block subtracts stored timestamps: with startTime 1000, endTime 4500 and
        // downloadEndTime 3000, TotalCostTime prints 3500 and FeelTime 1500; a subtrahend left at
        // 0 makes the result equal to the raw endTime.
        builder.append(SEPARATOR);

        // 总耗时
        builder.append(SEPARATOR).append("TotalCostTime: ")
                .append((endTime - startTime));
        // 从下载结束到生成新包结束的耗时
        builder.append(SEPARATOR).append("FeelTime: ").append((endTime - downloadEndTime));
        builder.append(SEPARATOR);

        // The MD5 strings, downloadUrl, resultExtra and uiTypeExtra are not among the printed
        // lines.
        return builder.toString();
    }

}
