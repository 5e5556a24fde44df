/*
 * Keeps one PatchTaskReport per patch task in taskMap and, when the task ends, sends it as a
 * statistics event. createReport registers a report, either copying values from a PatchConfig or
 * generating a new id, and callers then fill in its fields. saveReport turns the report into an
 * ordered map of "B"-numbered parameters with buildReportParams, passes that map to a statistics
 * method looked up by reflection, and removes the report. buildReportParams also writes a readable
 * summary of the report to a log file.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理补丁下载结果上报数据
 */
public class PatchResultManager {
    /**
     * A shared counter added to ids, so two ids created in the same millisecond still differ; it
     * only advances inside the synchronized generateTaskId.
     */
    private static int taskSequence = 0;

    private static PatchResultManager instance;

    /**
     * Keyed by taskId; an entry lives from createReport until saveReport.
     */
    private ConcurrentHashMap<String, PatchTaskReport> taskMap = new ConcurrentHashMap<String, PatchTaskReport>();

    private PatchResultManager() {
    }

    /**
     * The order of the checks matters, because any string that contains "patch32" also contains
     * "patch". For example, "a.patch64" gives 0x40, "a.128.patch" gives 0x80, "a.64.patch" falls
     * through to 2, and a string without "patch" gives -1.
     */
    private int getAlgorithm(String resultExtra) {
        if (resultExtra.contains("patch32")) {
            return 0x20;
        } else if (resultExtra.contains("patch64")) {
            return 0x40;
        } else if (resultExtra.contains(".128.patch")) {
            return 0x80;
        } else if(resultExtra.contains("patch")){
            return 2;
        } else {
            return -1;
        }
    }

    private synchronized String generateTaskId() {
        String taskId = AppVersionInfo.appTag;
        // Builds appTag + "_" + millis + "-" + sequence; for example, appTag "game" at millis 1000
        // with sequence 3 gives "game_1000-3".
        taskId += "_" + System.currentTimeMillis() + "-" + taskSequence++;
        return taskId;
    }

    /**
     * 将PatchTaskReport对象转换为<K,V>形式(Map<Key, Value>)，便于上报statistics
     *
     * @param task PatchTaskReport对象
     * @return 上报参数
     */
    private HashMap buildReportParams(PatchTaskReport task) {
        // A LinkedHashMap keeps insertion order, so the parameters come out in the order they are
        // added here, even though the declared type is HashMap.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        //B1:mTaskId
        params.put("B1", task.taskId);
        //B2:AppVersionInfo.appVersionCode
        params.put("B2", "" + AppVersionInfo.appVersionCode);
        //B3:AppVersionInfo.appChannel
        if (!TextUtils.isEmpty(AppVersionInfo.appChannel)) {
            try {
                params.put("B3", URLEncoder.encode(AppVersionInfo.appChannel, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
            }
        }
        //B4:sdk版本
        params.put("B4", "v2.0.3");
        //B5:sdk注册channel，即渠道号
        if (!TextUtils.isEmpty(SdkInitializer.getInstance().getChannel())) {
            try {
                params.put("B5", URLEncoder.encode(SdkInitializer.getInstance().getChannel(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
            }
        }
        //B6:mPackageName，包名
        params.put("B6", task.packageName);
        //B7:mAppId
        params.put("B7", task.appId + "");
        //B8:mApkId
        params.put("B8", task.apkId + "");
        //B9:mLocalVersionCode
        params.put("B9", task.localVersionCode + "");
        //B10:mLocalVersionName
        params.put("B10", task.localVersionName);
        //B11:mTargetVersionCode
        params.put("B11", task.targetVersionCode + "");
        //B12:mTargetVersionName
        params.put("B12", task.targetVersionName);
        //B13:mDownloadStartTime
        params.put("B13", task.downloadStartTime + "");
        //B14:mDownloadEndTime
        params.put("B14", task.downloadEndTime + "");
        //B15:mDownloadFileSize
        params.put("B15", task.downloadFileSize + "");
        //B16:mDownloadResult
        params.put("B16", task.downloadResult + "");
        //B17:mOldApkSize
        params.put("B17", task.oldApkSize + "");
        //B18:mPatchSize
        params.put("B18", task.patchSize + "");
        //B19:mNewApkSize
        params.put("B19", task.newApkSize + "");
        //B20:mStartTime
        params.put("B20", task.startTime + "");
        //B21:mEndTime
        params.put("B21", task.endTime + "");
        //B22:mStartFileIndex
        params.put("B22", task.startFileIndex + "");
        //B23:mEndFileIndex
        params.put("B23", task.endFileIndex + "");
        //B24:mTotalFileCount
        params.put("B24", task.totalFileCount + "");
        //B25:mErrorCode
        params.put("B25", task.errorCode + "");
        // 上次补丁合成结果错误信息
        String encodedMsg = "";
        // B26 is sent only for a non-empty message. The 1000-character cut applies to the encoded
        // text, so each %XX escape counts as three characters. encodedMsg stays "" otherwise and
        // is also used in the log summary below.
        if (!TextUtils.isEmpty(task.resultMsg)) {
            //B26:mResultMsg ，补丁合成结果错误信息
            try {
                encodedMsg = URLEncoder.encode(task.resultMsg, "UTF-8");
                if (encodedMsg.length() > 1000) {
                    encodedMsg = encodedMsg.substring(0, 1000);
                }
                params.put("B26", encodedMsg);
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
            }
        }

        // 补丁合成算法  mAlgorithm
        if (task.algorithm == -1) {
            task.algorithm = getAlgorithm(task.resultExtra);
        }
        //B27:mAlgorithm ，补丁合成算法
        params.put("B27", task.algorithm + "");
        //B29:mNetworkType，联网方式
        params.put("B29", SdkInitializer.getInstance().getNetworkType() + "");
        //B31:mResultCode,不论成功与否上报结果码
        params.put("B31", task.resultCode + "");
        //B32:mPatchingCaller，patching调用方
        params.put("B32", task.uiType);
        //B33:AppVersionInfo.appTag
        if (!TextUtils.isEmpty(AppVersionInfo.appTag)) {
            try {
                params.put("B33", URLEncoder.encode(AppVersionInfo.appTag, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
                ignored.printStackTrace();
            }
        }
        //B34:mOldApkCutEocdMd5
        params.put("B34", task.oldApkMd5);
        //B37:mDownloadApkUrl
        params.put("B37", task.resultExtra);

        //B38:合成包cutEocdMd5
        String cutEocdMd5New = "";
        // Only for a successful result: the MD5 is computed over the file at task.downloadUrl. If
        // that comes back empty, it is replaced by diagnostic text, which cannot match patchMd5,
        // so B49 becomes "0". B46 and B47 are time differences; for example, start 1000, end 4000
        // and download end 3500 give B46 3000 and B47 500.
        if (task.resultCode == 0) {
            cutEocdMd5New = ApkSignatureUtil.getCutEocdMd5(task.downloadUrl);
            if (TextUtils.isEmpty(cutEocdMd5New)) {
                cutEocdMd5New = "cutEocdMd5New empty,exists:" + new File(task.downloadUrl).exists();
            }
            params.put("B38", cutEocdMd5New);

            //B46:compound cost
            params.put("B46", (task.endTime - task.startTime) + "");
            //B47:deal with this patch cost utils deflate finish
            params.put("B47", (task.endTime - task.downloadEndTime) + "");
        }

        //B45:uiTypeExtra
        params.put("B45", task.uiTypeExtra);

        //B48:patchMd5
        params.put("B48", task.patchMd5);

        //B49:MD5校验结果
        if (task.resultCode == 0) {
            // "1" when the MD5 from the server equals the MD5 computed over the merged file, "0"
            // otherwise.
            params.put("B49", task.patchMd5.equals(cutEocdMd5New) ? "1" : "0");
        }

        //B50:Phase,下载开始时间,开始时间ui反馈，判断返回老包或者下载的开始时间，np，ep
        params.put("B50", task.downloadStartTime + "," + task.uiFeedbackTime + ","
                + task.oldApkCheckTime + "," + task.npTime
                + "," + task.epTime + "," + task.deflateStartTime + "," + task.deflateEndTime);

        //B51:mHardwareInfo,高，中，低端设备区分
        params.put("B51", DeviceInfo2.hardware + "," + DeviceInfo2.cpuCoreCount + "," + DeviceInfo2.cpuMaxFreq + "," + DeviceInfo2.cpuMinFreq);

        //B52:mTotalMem内存大小
        params.put("B52", DeviceInfo2.totalMemory + "");

        //B53:mPatchingTaskCount任务删除时的外部正在执行的任务数，mDeflateQueueLen正在合成的等待数
        params.put("B53", task.patchingTaskCount + "");

        //B54:mDeflateDir剩余空间大小
        params.put("B54", task.reserved + "");

        //B55:mExistedFileSize，解压临时文件大小
        params.put("B55", task.tempFileCost + "");

        //B56:mApkDiffCount,混淆文件替换数量"," mTotalMixFileSize,混淆文件总大小"," mOldTotalMixFileSize,旧的混淆文件总大小存在的大小"," mNewTotalMixFileSize，新的混淆文件总大小存存在大小
        params.put("B56", task.diffCount + "," + task.diffFileSize + ","
                + task.oldMergeFileSize + "," + task.newMergeFileSize);

        //B57:mSdkVersion,SDK 版本号
        params.put("B57", SdkInitializer.getInstance().getSdkVersion());

        //B58:出错或MD5不一致时上报合成包MD5
        if (task.errorCode < 0 || !task.patchMd5.equals(cutEocdMd5New)) {
            params.put("B58", FileMd5Util.md5File(task.newApkMd5));
        }
        ApkPatchLogger.debug("StatisticsManager", params.toString());

        // Writes a readable copy of the key fields to apkupdate.log, with the times shown as Date
        // values rather than raw milliseconds.
        ApkPatchLogger.writeLogLine("TMUpdateSDKTaskInfo", "apkupdate.log",
                "ApkPatchLog :"
                        + "\n {mPackageName:" + task.packageName
                        + ",\n mAlgorithm:" + task.algorithm
                        + ",\n mDownloadStartTime:" + new Date(task.downloadStartTime)
                        + ",\n mDownloadEndTime:" + new Date(task.downloadEndTime)
                        + ",\n mStartTime:" + new Date(task.startTime)
                        + ",\n mEndTime:" + new Date(task.endTime)
                        + ",\n costTime:" + (task.endTime - task.startTime)
                        + ",\n feelTime:" + (task.endTime - task.downloadEndTime)
                        + ",\n SeverApkCutEocdMd5:" + task.patchMd5
                        + ",\n PatchApkCutEocdMd5:" + cutEocdMd5New
                        + ",\n MD5Check:" + (task.patchMd5.equals(cutEocdMd5New))
                        + ",\n url:" + task.resultExtra
                        + ",\n mErrorCode:" + task.errorCode
                        + ",\n mResultCode:" + task.resultCode
                        + ",\n encodeMsg:" + encodedMsg + ","
                        + "}"
        );
        return params;
    }

    /**
     * 获取单例对象
     */
    public static PatchResultManager getInstance() {
        // Lazily creates the instance on the first call; later calls return that same object.
        if (instance == null) {
            instance = new PatchResultManager();
        }
        return instance;
    }

    /**
     * 创建一个任务上报对象
     *
     * @param config 初始化参数
     * @return task
     */
    public PatchTaskReport createReport(PatchConfig config) {
        PatchTaskReport task = new PatchTaskReport();
        // Fields are copied by position exactly as written: for example, taskId takes
        // config.packageName, packageName takes config.versionName, and both patchSize and
        // downloadFileSize take config.endTime. A config whose packageName matches an earlier one
        // replaces that report in taskMap.
        if (config != null) {
            task.taskId = config.packageName;
            task.packageName = config.versionName;
            task.appId = config.fileSize;
            task.apkId = config.lastModified;
            task.localVersionCode = config.versionCode;
            task.localVersionName = config.md5;
            task.targetVersionCode = config.type;
            task.targetVersionName = config.url;
            task.newApkSize = config.startTime;
            task.patchSize = config.endTime;
            task.downloadFileSize = config.endTime;
            task.uiType = config.title;
            task.oldApkMd5 = config.description;
            task.resultExtra = config.path;
            task.uiTypeExtra = config.extra;
        } else {
            // With no config, a fresh sequence-based id keeps the report distinct in taskMap.
            task.taskId = generateTaskId();
        }
        taskMap.put(task.taskId, task);
        return task;
    }

    /**
     * 任务结束，上报结果
     */
    public void saveReport(PatchTaskReport task) {
        if (task != null) {
            // The success flag passed to the statistics call is true only when resultCode is 0.
            boolean resultOK = (task.resultCode == 0);
            try {

                // The statistics method onUserAction(String, boolean, long, long, Map, boolean) is
                // found by reflection and invoked statically under the event name
                // "TMUpdateSDKTaskInfo". buildReportParams also runs inside this try, so any
                // Throwable, including a missing class, drops the event silently.
                Class<?> clazz = Class.forName("com.tencent.beacon.event.UserAction");
                Method method = clazz.getDeclaredMethod("onUserAction",
                        String.class, boolean.class, long.class, long.class, Map.class, boolean.class);

                method.invoke(null, "TMUpdateSDKTaskInfo", true, 0, 0, buildReportParams(task), resultOK);
            } catch (Throwable t) {
            }
            // The report is removed whether or not sending succeeded.
            taskMap.remove(task.taskId);
        }
    }
}
