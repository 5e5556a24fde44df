/*
 * Plain holder for the state of one apk patch task: source, patch and target paths, the patch
 * algorithm, status and creation time, and counters for how far reading, inflating, deflating and
 * bspatch have got, with a toString that prints them for logging.
 */
package com.tencent.ysdk.shell;

/**
 * apk patch 任务的过程信息
 */
public class ProgressInfo {

    /**
     * 被更新的apk路径
     */
    public String oldApkPath;
    /**
     * patch包路径
     */
    public String patchPath;
    /**
     * 目标apk路径
     */
    public String newApkPath;
    /**
     * patch包使用的算法
     */
    public short algorithm;

    /**
     * patch进度
     */
    public int stage = 0;
    /**
     * 任务状态
     */
    public volatile int status;
    /**
     * 任务创建时间
     */
    public long createTime;

    /**
     * 成功读取的文件个数
     */
    public long successEntryCount = 0;
    /**
     * 当前读取的文件的位置
     */
    public long successFilePosition = 0;
    /**
     * bspatch算法已写入的新文件位置
     */
    public int bspatchProgress = 0;
    /**
     * bspatch算法已读取的老文件位置
     */
    public int bspatchRead = 0;
    /**
     * bspatch算法已读取的patch包位置
     */
    public int bspatchWritten = 0;
    /**
     * Inflate成功的次数
     */
    public int oldDataCount = 0;
    /**
     * Deflate成功的次数
     */
    public int deflateCount = 0;

    /**
     * Leaves the paths null and algorithm 0 for callers that fill the public fields themselves;
     * the counters start at 0 with either constructor.
     */
    public ProgressInfo() {
    }

    /**
     * Sets only the task's identity; status and createTime stay 0 until assigned.
     */
    public ProgressInfo(String oldApkPath, String patchPath, String newApkPath, short algorithm) {
        this.oldApkPath = oldApkPath;
        this.patchPath = patchPath;
        this.newApkPath = newApkPath;
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApkPatchTaskInfo {");
        sb.append("\n oldApkPath: ").append(oldApkPath);
        sb.append("\n patchPath: ").append(patchPath);
        sb.append("\n newApkPath: ").append(newApkPath);
        sb.append("\n alorithm: ").append(algorithm);
        sb.append("\n status: ").append(status);
        sb.append("\n createTime: ").append(createTime);
        sb.append("\n successEntryCount: ").append(successEntryCount);
        sb.append("\n successFilePosition: ").append(successFilePosition);
        // The stage, bspatch and inflate/deflate counters are printed only when algorithm is 64 or
        // 128; for any other algorithm they are left out even if non-zero.
        if (algorithm == 64 || algorithm == 128) {
            sb.append("\n process: ").append(stage);
            sb.append("\n bspatchNewPointer: ").append(bspatchProgress);
            sb.append("\n bspatchOldPointer: ").append(bspatchRead);
            sb.append("\n bspatchReadedBytes: ").append(bspatchWritten);
            sb.append("\n successInflateCount: ").append(oldDataCount);
            sb.append("\n successDeflateCount: ").append(deflateCount);
        }
        sb.append("\n}");
        return sb.toString();
    }
}
