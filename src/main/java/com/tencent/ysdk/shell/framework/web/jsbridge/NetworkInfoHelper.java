/*
 * Builds the network section for getMobileInfo as a JSON object of connection details plus two
 * device ids. Exceptions are swallowed, so the caller gets whatever keys were put before a
 * failure.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.ysdk.shell.ApnType;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.NetInfo;
import com.tencent.ysdk.shell.NetUtil;

import org.json.JSONObject;

class NetworkInfoHelper {
    static JSONObject buildNetworkInfo(Context context) {
        JSONObject json = new JSONObject();
        NetInfo netInfo = NetUtil.getNetInfo(context);
        // Detection is only triggered here; the values written below still come from the netInfo
        // read just above.
        if (netInfo.apn == ApnType.UN_DETECT) {
            NetUtil.detectNetwork(context);
        }
        try {
            json.put("apn", netInfo.apn);
            json.put("isWap", netInfo.isWap ? 1 : 0);
            json.put("groupNetType",
                    NetUtil.getGroupNetType(context));
            json.put("networkOperator", netInfo.networkOperator);
            json.put("networkType", netInfo.networkType);
            json.put("wifiBssid", netInfo.wifiBssid);
            json.put("qimei",DisplayUtils.getQimei16());
            json.put("qimei36",DisplayUtils.getQimei36());
        } catch (Exception e) {
        }
        return json;
    }
}
