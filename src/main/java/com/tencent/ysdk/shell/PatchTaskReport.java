package com.tencent.ysdk.shell;

/**
 * Mutable record of one patch task's download, patch and timing metrics, printed by toString.
 */
public final class PatchTaskReport {
    public String mTaskId = "";               // 本次任务ID
    public String mPackageName = "";        // 包名
    public long mAppId = 0;                   // 应用ID
    public long mApkId = 0;                   // APK ID
    public int mLocalVersionCode = 0;                // 本地版本号
    public String mLocalVersionName = "";       // 本地版本名
    public int mTargetVersionCode = 0;               // 目标版本号
    public String mTargetVersionName = "";      // 目标版本名
    public String oldApkMd5 = "";
    public String patchMd5 = "";
    public String newApkMd5 = "";
    public String downloadUrl = "";

    public int diffCount = 0;
    public int oldMergeFileSize = 0;
    public int newMergeFileSize = 0;
    public int diffFileSize = 0;

    public long mDownloadStartTime = 0;          // 下载开始时间
    public long mDownloadEndTime = 0;            // 下载结束时间
    public long mDownloadFileSize = 0;           // 下载文件大小
    /**
     * -1 marks a download result not yet set, distinguishing it from any recorded code.
     */
    public int mDownloadResult = -1;            // 下载结果
    public String mResultExtra = "";

    public long mOldApkSize = 0;
    public long mPatchSize = 0;
    public long mNewApkSize = 0;

    public long mStartTime = 0;
    public long mEndTime = 0;
    /**
     * Start and end file index, with the total count, track progress through the files being
     * patched.
     */
    public long mStartFileIndex = 0;
    public long mEndFileIndex = 0;
    public long mmTotalFileCount = 0;
    public int mResultCode = 0;
    public int mErrorCode = 0;  // 错误码
    public String mResultMsg = "";      // 错误消息
    /**
     * -1 marks the algorithm as not yet chosen.
     */
    public int mAlgorithm = -1;
    public String mUiTypeExtra = "";
    public String mUiType = "";

    public int mPatchingTaskCount = 0;
    public long mTempFileCost = 0;
    public long mInflateStartTime = 0;
    public long mInflateCostTime = 0;
    public long mBspatchCostTime = 0;
    public long mDeflateStartTime = 0;
    public long mDeflateCostTime = 0;
    public long mWriteNewFileCostTime = 0;
    public int mReserved = 0;

    public String taskName;

    @Override
    public String toString() {
        // Each field goes on its own line; a lone separator adds a blank line between groups.
        final String SEPARATOR = "\n";

        StringBuilder builder = new StringBuilder();
        // The leading newline and arrow make the block start on a fresh line when concatenated
        // into a log message.
        builder.append(SEPARATOR).append("-->");

        // 本次任务ID
        builder.append(SEPARATOR).append("mTaskId: ").append(mTaskId);
        // 包名
        builder.append(SEPARATOR).append("mPackageName: ").append(mPackageName);
        // 应用ID
        builder.append(SEPARATOR).append("mAppId: ").append(mAppId);
        // APK ID
        builder.append(SEPARATOR).append("mApkId: ").append(mApkId);
        // 本地版本号
        builder.append(SEPARATOR).append("mLocalVersionCode: ").append(mLocalVersionCode);
        // 本地版本名
        builder.append(SEPARATOR).append("mLocalVersionName: ").append(mLocalVersionName);
        // 目标版本号
        builder.append(SEPARATOR).append("mTargetVersionCode: ").append(mTargetVersionCode);
        // 目标版本名
        builder.append(SEPARATOR).append("mTargetVersionName: ").append(mTargetVersionName);
        // Blank line ends the identity group.
        builder.append(SEPARATOR);

        // 下载开始时间
        builder.append(SEPARATOR).append("mDownloadStartTime: ").append(mDownloadStartTime);
        // 下载结束时间
        builder.append(SEPARATOR).append("mDownloadEndTime: ").append(mDownloadEndTime);
        // 下载文件大小
        builder.append(SEPARATOR).append("mDownloadFileSize: ").append(mDownloadFileSize);
        // 下载结果
        builder.append(SEPARATOR).append("mDownloadResult: ").append(mDownloadResult);
        // Blank line ends the download group.
        builder.append(SEPARATOR);

        // Sizes of the three files involved in the patch.
        builder.append(SEPARATOR).append("mOldApkSize: ").append(mOldApkSize);
        builder.append(SEPARATOR).append("mPatchSize: ").append(mPatchSize);
        builder.append(SEPARATOR).append("mNewApkSize: ").append(mNewApkSize);
        builder.append(SEPARATOR);
        
        // Diff and merge file statistics, stored as int, unlike the long APK sizes.
        builder.append(SEPARATOR).append("diffCount: ").append(diffCount);
        builder.append(SEPARATOR).append("diffFileSize: ").append(diffFileSize);
        builder.append(SEPARATOR).append("oldMergeFileSize: ").append(oldMergeFileSize);
        builder.append(SEPARATOR).append("newMergeFileSize: ").append(newMergeFileSize);
        builder.append(SEPARATOR);

        // Start and end times bound the whole task; TotalCostTime below is derived from them.
        builder.append(SEPARATOR).append("mStartTime: ").append(mStartTime);
        builder.append(SEPARATOR).append("mEndTime: ").append(mEndTime);
        builder.append(SEPARATOR).append("mStartFileIndex: ").append(mStartFileIndex);

        builder.append(SEPARATOR).append("mEndFileIndex: ").append(mEndFileIndex);
        builder.append(SEPARATOR).append("mmTotalFileCount: ").append(mmTotalFileCount);

        builder.append(SEPARATOR).append("mResultCode: ").append(mResultCode);
        // 错误码
        builder.append(SEPARATOR).append("mErrorCode: ").append(mErrorCode);
        // 错误消息
        builder.append(SEPARATOR).append("mResultMsg: ").append(mResultMsg);
        builder.append(SEPARATOR).append("mAlgorithm: ").append(mAlgorithm);
        builder.append(SEPARATOR).append("mUiType: ").append(mUiType);

        builder.append(SEPARATOR).append("mPatchingTaskCount: ").append(mPatchingTaskCount);
        builder.append(SEPARATOR);

        // Only the cost-time fields get an "ms" suffix; start times are printed as raw values.
        builder.append(SEPARATOR).append("mTempFileCost: ").append(mTempFileCost);
        builder.append(SEPARATOR).append("mInflateStartTime: ").append(mInflateStartTime);
        builder.append(SEPARATOR).append("mInflateCostTime: ").append(mInflateCostTime).append("ms");
        builder.append(SEPARATOR).append("mBspatchCostTime: ").append(mBspatchCostTime).append("ms");
        builder.append(SEPARATOR).append("mDeflateStartTime: ").append(mDeflateStartTime);
        builder.append(SEPARATOR).append("mDeflateCostTime: ").append(mDeflateCostTime).append("ms");
        builder.append(SEPARATOR).append("mWriteNewFileCostTime: ").append(mWriteNewFileCostTime).append("ms");
        builder.append(SEPARATOR);

        // 总耗时
        builder.append(SEPARATOR).append("TotalCostTime: ")
                .append((mEndTime - mStartTime));
        // 从下载结束到生成新包结束的耗时
        builder.append(SEPARATOR).append("FeelTime: ").append((mEndTime - mDownloadEndTime));
        builder.append(SEPARATOR);

        return builder.toString();
    }

}
