/*
 * Collects per-command service quality records on a background handler thread and posts them as
 * one URL-encoded form body. Messages with what 1 carry a ReportItem, which recordReport turns
 * into a BundleData in reportItems. When the list reaches the cache limit, or an item is forced,
 * flushOrReport either sends or parks the list in ReportTableModel. A 200 response deletes stored
 * reports, clears the list and resets the attempt counter. Any other status, or a failure, loops
 * back through flushOrReport. buildCgiBundle merges stored reports before turning each row into
 * indexed keys.
 */
package com.tencent.ysdk.shell;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 
 * 上报服务质量数据
 * 
 */
@Deprecated
public class CgiReportModule extends BaseModule {
    /**
     * Holds BundleData rows. It is null until onInit wraps a new list as synchronized, so each
     * single call on it is synchronized, but compound sequences are not.
     */
    protected List reportItems;
    protected HandlerThread handlerThread = null;
    /**
     * The cache limit, read in onInit from YSDK_REPORT_CACHE_MAX with a default of 5. It stays 0
     * before onInit.
     */
    private int maxCacheCount = 0;
    /**
     * Attempt counter. It starts at 1, each sendReport increments it, and it resets to 1 on a 200
     * response or when the list is saved.
     */
    private int reportTimes = 1;

    @Override
    public void onInit() {
        Logger2.debug("YSDK_Report", "HaboReportModule init start");
        new Random();
        reportItems = Collections.synchronizedList(new ArrayList());
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that has not started.
        HandlerThread handlerthread = new HandlerThread("YSDK_TEMP");
        handlerThread = handlerthread;
        handlerthread.start();
        new ReportHandler(handlerThread.getLooper());
        SwitchConfig.getInt("YSDK_REPORT_FREQUENCY_SUCCESS", 100);
        maxCacheCount = SwitchConfig.getInt("YSDK_REPORT_CACHE_MAX", 5);
        Logger2.debug("YSDK_Report", "HaboReportModule init end");
    }


    /**
     * startTime is in milliseconds and is used to derive tmcost. forceReport triggers a send
     * regardless of how many rows are cached.
     */
    private class ReportItem {
        public long startTime;
        public String commandId;
        public int resultCode;
        public long reqSize;
        public long rspSize;
        public String detail;
        public boolean forceReport;
    }

    private class ReportHandler extends Handler {

        public ReportHandler(Looper handlerthread) {
            super(handlerthread);
        }

        /**
         * what 1 records an item and what 2 sends pending rows; other values are ignored. A null
         * or wrongly typed object for what 1 is logged and dropped. Exceptions while recording go
         * to EventReporter2 instead of escaping the looper thread.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case 1:
                if (message.obj == null || !(message.obj instanceof ReportItem)) {
                    Logger2.warn("YSDK_Report", "doReportCgi para is bad");
                    break;
                }
                try {
                    Logger2.debug("YSDK_Report", "doReportCgi");
                    ReportItem cgireportitem = (ReportItem) message.obj;
                    recordReport(cgireportitem);
                } catch (Exception e) {
                    EventReporter2.reportError(null, e);
                }
                break;
            case 2:
                sendReport();
                break;
            default:
                return;
            }
        }
    }

    public CgiReportModule() {
        tag = "report";
    }

    private void recordReport(ReportItem reportItem) {
        // Elapsed time from the item's start. For example, startTime 1000 and now 1250 gives
        // tmcost "250". Every value is stored as a string.
        long tmcost = System.currentTimeMillis() - reportItem.startTime;
        Bundle bundle = new Bundle();
        String network = NetUtil.getNetworkName(YsdkCore.getInstance().getAppContext());
        bundle.putString("apn", network);
        bundle.putString("appid", "YOUR_REPORT_APP_ID");
        bundle.putString("commandid", reportItem.commandId);
        bundle.putString("detail", reportItem.detail);
        StringBuilder deviceinfo = new StringBuilder();
        deviceinfo.append("network=").append(network).append('&');
        // Set to 1 only when the external storage state equals MEDIA_MOUNTED, otherwise 0.
        deviceinfo.append("sdcard=").append(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0).append('&');
        deviceinfo.append("wifi=").append(YsdkCore.getInstance().getAppContext());
        bundle.putString("device", deviceinfo.toString());
        bundle.putString("frequency", (1) + "");
        bundle.putString("reqsize", reportItem.reqSize + "");
        bundle.putString("resultcode", reportItem.resultCode + "");
        bundle.putString("rspsize", reportItem.rspSize + "");
        bundle.putString("tmcost", (tmcost) + "");
        bundle.putString("touin", 1000 + "");
        BundleData cgireportitem = new BundleData(bundle);
        reportItems.add(cgireportitem);
        int dataSize = reportItems.size();
        Logger2.debug("YSDK_Report", "dataSize:" + dataSize);
        // With the default limit of 5, adding the fifth row triggers a flush. A forced item
        // triggers one at any size.
        if (isCacheFull(dataSize) || reportItem.forceReport) {
            flushOrReport();
        }
    }

    /**
     * Trace from reportTimes 1: a send raises it to 2. Failures lead to sends at 2 and 3. At 4 the
     * list is saved to the report_cgi table and cleared instead. So at most three sends happen
     * before rows are parked.
     */
    private void flushOrReport() {
        if (reportTimes > 3) {
            Logger2.debug("YSDK_Report", "reportTimes more, save");
            ReportTableModel.saveReports("report_cgi", reportItems);
            reportItems.clear();
            reportTimes = 1;
            return;
        }
        sendReport();
    }

    protected boolean isCacheFull(int dataSize) {
        int maxCount = maxCacheCount;
        Logger2.debug("YSDK_Report", "-->availableCount, | dataSize: " + dataSize + " | maxcount: " + maxCount);
        // Uses >=, so reaching the limit counts as full. With a limit of 0, every size is full.
        if (dataSize >= maxCount)
            return true;
        return false;
    }

    protected void sendReport() {
        Logger2.debug("YSDK_Report", "reportTimes:" + reportTimes);
        try {
            // The counter rises before the bundle is built, so an attempt that returns early with
            // an empty list still counts.
            reportTimes++;
            Bundle cgiData = buildCgiBundle();
            if (cgiData == null) {
                return;
            }
            String reportBody = bundleToQuery(cgiData);
            byte[] postBody = StringUtils.getBytes(reportBody);
            // The anonymous request only supplies the fixed API and host. Its JSON and error hooks
            // are empty, so the outcome is handled by the ReportCallback set as mCallback.
            RequestBase requestbase = new RequestBase(null) {

                @Override
                protected String getApiName() {
                    return "https://report.example/w.cgi";
                }

                @Override
                public String getOriginHost() {
                    return "report.example";
                }

                @Override
                protected void onErrorResult(int what, String error) {
                }

                @Override
                protected void onJsonResult(int what, JsonResponse response) {
                }
            };
            requestbase.mBody = postBody;
            requestbase.mCallback = new ReportCallback();
            // The request is queued. The list is not cleared here, so rows stay in memory until a
            // 200 response arrives or they are saved.
            HttpRequestDispatcher.getInstance().enqueue(requestbase);
        } catch (Exception e) {
            Logger2.debug("YSDK_Report", e);
        }
    }

    private class ReportCallback extends HttpCallback {

        /**
         * Retries through flushOrReport, which either sends again or, after the third send, saves
         * and clears the list.
         */
        @Override
        public void onFailure(int errorCode, String error) {
            Logger2.debug("YSDK_Report", "fail:" + errorCode + ";error:" + error);
            flushOrReport();
        }

        @Override
        public void onResponse(int statusCode, String response) {
            if (200 == statusCode) {
                Logger2.debug("YSDK_Report", "succ:" + statusCode);
                // Success clears both the stored table and the in-memory list, so rows merged from
                // storage are not sent twice.
                ReportTableModel.deleteReports("report_cgi");
                reportItems.clear();
                reportTimes = 1;
            } else {
                // A non-200 status is logged the same way as success but takes the retry path.
                Logger2.debug("YSDK_Report", "succ:" + statusCode);
                flushOrReport();
            }
        }
    }

    /**
     * appid is taken from the first in-memory row before stored reports are loaded. When storage
     * holds rows, they replace the in-memory list rather than being added to it. Returns null, so
     * no send happens, when there are no rows.
     */
    protected Bundle buildCgiBundle() {
        if (reportItems.size() == 0) {
            return null;
        }
        BundleData firstitem = (BundleData) reportItems.get(0);
        if (firstitem == null) {
            Logger2.debug("YSDK_Report", "-->prepareCgiData, the 0th cgireportitem is null.");
            return null;
        }
        String appid = (String) firstitem.values.get("appid");
        List result = ReportTableModel.loadReports("report_cgi");
        if (result != null && !result.isEmpty()) {
            reportItems.clear();
            reportItems.addAll(result);
        }
        Logger2.debug("YSDK_Report", "-->prepareCgiData, mCgiList size: " + reportItems.size());
        if (reportItems.size() == 0) {
            return null;
        }
        Bundle paramBundle = new Bundle();
        try {
            BundleData cgireportitem;
            paramBundle.putString("appid", appid);
            paramBundle.putString("releaseversion", "YSDK_AND_" + YsdkCore.getInstance().getVersion());
            paramBundle.putString("device", Build.DEVICE);
            paramBundle.putString("qua", "YSDK_AND_" + YsdkCore.getInstance().getVersion());
            String key = "apn,frequency,commandid,resultcode,tmcost,reqsize,rspsize,detail,touin,deviceinfo";
            paramBundle.putString("key", key);
            // Each row becomes keys i_1 to i_10 in the order named by "key". Row 0 gives 0_1 (apn)
            // through 0_10 (device info), and row 1 gives 1_1 through 1_10.
            for (int i = 0; i < reportItems.size(); i++) {
                cgireportitem = (BundleData) reportItems.get(i);
                paramBundle.putString(i + "_1", (String) cgireportitem.values.get("apn"));
                paramBundle.putString(i + "_2", (String) cgireportitem.values.get("frequency"));
                paramBundle.putString(i + "_3", (String) cgireportitem.values.get("commandid"));
                paramBundle.putString(i + "_4", (String) cgireportitem.values.get("resultcode"));
                paramBundle.putString(i + "_5", (String) cgireportitem.values.get("tmcost"));
                paramBundle.putString(i + "_6", (String) cgireportitem.values.get("reqsize"));
                paramBundle.putString(i + "_7", (String) cgireportitem.values.get("rspsize"));
                paramBundle.putString(i + "_8", (String) cgireportitem.values.get("detail"));
                paramBundle.putString(i + "_9", (String) cgireportitem.values.get("touin"));
                String deviceinfo = DisplayUtils.getDeviceInfo(YsdkCore.getInstance().getAppContext()) + "&" + (String) cgireportitem.values.get("deviceinfo");
                paramBundle.putString(i + "_10", deviceinfo);
            }
        } catch (Exception e) {
            // Any exception drops the whole bundle, and sendReport then returns without sending.
            Logger2.debug("YSDK_Report", e);
            return null;
        }
        return paramBundle;
    }

    /**
     * String values become URL-encoded key=value pairs joined by "&", String[] values go through
     * appendArray, and other value types are skipped. The trailing "&" is removed. For example,
     * {a: "x y"} gives "a=x+y". A null or empty bundle gives "".
     */
    public static String bundleToQuery(Bundle params) {
        if (params == null) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {

                query.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(params.getString(key))).append("&");
            } else if (value instanceof String[]) {

                appendArray(query, key, (String[]) value);
            }
        }
        if (query.length() == 0) {
            return "";
        }
        query.deleteCharAt(query.length() - 1);
        return query.toString();
    }

    /**
     * The first value follows "key=". Each later value is prefixed with a comma that is then
     * encoded too. For example, ["a", "b"] gives "k=a%2Cb&", and an empty array appends only "&".
     */
    private static void appendArray(StringBuilder sb, String key, String[] values) {

        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(values[i]));
            } else {
                sb.append(URLEncoder.encode("," + values[i]));
            }
        }
        sb.append("&");
    }
}
