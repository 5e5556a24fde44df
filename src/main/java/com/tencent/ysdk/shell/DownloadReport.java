/*
 * Turns one download attempt into a single comma-separated report line, combining the record's own
 * fields with an experiment setting, the selection state of the candidate DownloadItem entries,
 * the live network type, the speed and the result.
 */
package com.tencent.ysdk.shell;

import java.util.List;

public final class DownloadReport {

    public int    status    = 0;      // 自身的下载状态
    public long   startTime = 0;      // 本次下载任务，开始的时间
    public long   endTime   = -1;     // 本次下载任务，结束的时间
    public int    netType   = -1;     // 当前网络类型
    public long   size      = -1;     // 当前游戏apk包的大小
    public String pkgName   = "";     // 当前游戏的包名
    public String feature   = "";     // 选中的秘钥

    /**
     * The output has 13 fields in this order: status, startTime, netType, endTime, size, pkgName,
     * force flag, featureSelected, sizeSelected, current net type, speed, result, feature; endTime
     * comes after netType, unlike the field declarations.
     */
    public final String buildReport(NetworkInfo2 networkInfo, List<DownloadItem> downloadItems, int result, long speed) {
        StringBuilder sb = new StringBuilder();

        sb.append(this.status);
        sb.append(",");
        sb.append(this.startTime);
        sb.append(",");
        sb.append(this.netType);
        sb.append(",");
        sb.append(this.endTime);
        sb.append(",");
        sb.append(this.size);
        sb.append(",");
        sb.append(this.pkgName);
        sb.append(",");

        int forceFeatrue = ExperimentConfig.getExpInt("down_hijack_force_feature", 0, 1, 0);
        boolean featureSelected = false;
        if (downloadItems.size() > 0) {
            // The first selected item's featureName overwrites the feature field itself, so it
            // persists after the call; with no selected item, feature keeps whatever it held
            // before.
            for (DownloadItem item : downloadItems) {
                if (item.selected) {
                    feature = item.featureName;
                    featureSelected = true;
                    break;
                }
            }
        }

        // 列表非空且全部选中时为 true
        boolean sizeSelected = false;

        if (downloadItems.size() > 0) {
            sizeSelected = true;
            for (DownloadItem item : downloadItems) {
                if (!item.selected) {
                    sizeSelected = false;
                    break;
                }
            }
        }

        int currentNetType = (networkInfo != null) ? networkInfo.getNetType() : -1;

        sb.append(forceFeatrue); // 是否强制指定秘钥
        sb.append(",");
        sb.append(featureSelected ? "1" : "0");
        sb.append(",");
        sb.append(sizeSelected ? "1" : "0");
        sb.append(",");
        sb.append(currentNetType); // 当前网络类型
        sb.append(",");
        // Non-positive speed is written as "0"; e.g. items [selected, unselected] with speed -1
        // end the line with ...,1,0,<net type>,0,<result>,<feature>.
        sb.append(speed > 0 ? speed : "0");// 当前网络速度
        sb.append(",");
        sb.append(result);
        sb.append(",");
        sb.append(feature);

        String report = sb.toString();
        return report;
    }
}
