/*
 * Rewrites a URL so that its host is replaced by the first IP that DnsResolver returns, keeping
 * the protocol, port and path. A single process-wide instance is created lazily. In test mode its
 * constructor logs a warning when the app targets Android 9 or later and does not allow cleartext
 * traffic. Every case that cannot be resolved returns the input string unchanged.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class HttpDnsManager {

    private static volatile HttpDnsManager instance;

    private HttpDnsManager() {
        if (YsdkCore.getInstance().isTestMode()) {
            checkCleartextTraffic();
        }
    }

    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                instance = new HttpDnsManager();
            }
        }
        instance.resolveUrl("");
        return instance;
    }

    private void checkCleartextTraffic() {
        try {
            Context context = YsdkCore.getInstance().getApplication();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm
                    .getApplicationInfo(YsdkCore.getInstance().getApplication().getPackageName(), 0);
            // The check applies only from API level 28 (P), where cleartext traffic defaults to
            // off. The manifest flag is tested with a bitmask on ApplicationInfo.flags.
            if (appInfo.targetSdkVersion >= Build.VERSION_CODES.P) {
                if ((appInfo.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) == 0) {
                    Logger.e(
                            "YSDK_DOCTOR",
                            "注意！！android:usesCleartextTraffic为false，HTTP请求可能无法访问将导致HttpDNS功能异常");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String resolveUrl(String urlString) {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // When both JVM proxy properties are set, rewriting is skipped and the URL keeps its
        // hostname.
        if (proxyHost != null && proxyPort != null) {
            return urlString;
        }
        if (TextUtils.isEmpty(urlString)) {
            return urlString;
        }
        URL url = null;
        try {
            // Unparseable input, a null resolver result and an empty IP list all fall back to the
            // original string.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return urlString;
        }
        DnsResult result = DnsResolver.getInstance().resolve(urlString);
        if (result == null) {
            return urlString;
        }
        List<String> ips = result.getIpList();
        if (ips == null || ips.size() == 0) {
            return urlString;
        }
        String ip = ips.get(0);
        Log.i("HttpDNSManager", ip);
        if (!TextUtils.isEmpty(ip)) {
            urlString = url.getProtocol() + "://" + ip + (url.getPort() != -1 ? ":" + url.getPort() : "")
                    + url.getFile();
        }
        return urlString;
    }
}
