/*
 * Derives the working file names used while merging an APK from one base name: given name "app",
 * it yields "app.merging", "app.oldEntry" and "app.newEntry", while the path argument is kept
 * unchanged.
 */
package com.tencent.ysdk.shell;

// APK文件路径管理类（存储APK相关各类临时/结果路径）
public class ApkPaths {
    private String filePath;
    private String mergingPath;
    private final String oldEntryPath;
    private final String newEntryPath;

    /**
     * Only the base name feeds the derived paths; path is stored as given.
     */
    public ApkPaths(String path, String name) {
        filePath = path;  // 初始化原始APK路径
        mergingPath = name + ".merging";  // 合并中文件路径
        oldEntryPath = name + ".oldEntry";  // 原版本APK路径
        newEntryPath = name + ".newEntry";  // 新版本APK路径
        String diffEntryPath = name + ".diffEntry";  // 差分文件路径（未使用）
    }

    public String getMergingApkPath() {
        return mergingPath;
    }

    public String getNewEntryPath() {
        return newEntryPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOldEntryPath() {
        return oldEntryPath;
    }
}
