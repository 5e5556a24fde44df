package com.tencent.ysdk.shell;

/**
 * This is a plain data holder with public mutable fields; nothing here validates them or ties any
 * field to another.
 */
public class PatchConfig {
    public String packageName;  // 包名
    public String versionName;  // 版本名称
    public long startTime;  // 开始时间戳
    public long endTime;  // 结束时间戳
    public int versionCode;  // 版本号
    public String url;  // 下载地址
    public int type;  // 类型
    public String title;  // 标题
    public long lastModified;  // 最后修改时间
    public long fileSize;  // 文件大小
    public String description;  // 描述
    public String extra;  // 扩展信息
    public String path;  // 存储路径
    public String md5;  // MD5校验码
}
