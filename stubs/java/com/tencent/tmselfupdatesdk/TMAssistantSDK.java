// Stand-in for the self-update SDK (the app store YYB's TMAssistant self-update),
// com.tencent.tmselfupdatesdk.TMAssistantSDK. It asks the stand-in server (the URL the system
// property ysdk.YSDK_URL names; see StubServer, SelfUpdatePaths) whether a newer version of the app
// is published, downloads the new APK (progress and states as ITMSelfUpdateListener says, MD5
// checked) into the app's cache and hands it to the package installer; or hands the update to the
// app store when it is installed, or downloads the store's APK first (YYBDownloadListener).
// Network work runs on one worker thread; every callback comes on the main thread.
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TMAssistantSDK {
    static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";
    private static final TMAssistantSDK INSTANCE = new TMAssistantSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService worker;
    private Context context;
    private String channelId;
    private Bundle options;
    private ITMSelfUpdateListener listener;
    private YYBDownloadListener yybListener;
    private TMSelfUpdateUpdateInfo lastInfo;
    private String lastMd5;

    public static TMAssistantSDK get() {
        return INSTANCE;
    }

    public synchronized void initSelfUpdate(Context context, String channelId, ITMSelfUpdateListener listener,
            YYBDownloadListener yybListener, Bundle options) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.listener = listener;
        this.yybListener = yybListener;
        this.options = options;
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void destroy() {
        listener = null;
        yybListener = null;
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    /** 0: the app store is installed; 1: it is not. */
    public int checkYYBInstallState() {
        try {
            context.getPackageManager().getPackageInfo(YYB_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public synchronized void checkSelfUpdate() {
        final String pkg = context.getPackageName();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                TMSelfUpdateUpdateInfo info;
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
                    String scene = options == null ? "" : options.getString("scene", "");
                    JSONObject reply = askServer("/selfupdate/check_update?pkg=" + enc(pkg) + "&versionCode=" + versionCode
                            + "&channel=" + enc(channelId) + "&scene=" + enc(scene));
                    info = new TMSelfUpdateUpdateInfo(0, reply.optInt("updateMethod", -1), reply.optLong("apkSize"),
                            reply.optLong("patchSize"), reply.optString("url"));
                    info.versionname = reply.optString("versionName");
                    info.versioncode = reply.optInt("versionCode");
                    lastMd5 = reply.optString("md5");
                } catch (Exception e) {
                    info = new TMSelfUpdateUpdateInfo(1, -1, 0, 0, "");
                }
                lastInfo = info;
                final TMSelfUpdateUpdateInfo answer = info;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUpdateInfoReceived(answer);
                        }
                    }
                });
            }
        });
    }

    /** fromYYB: let the app store update the app; else download the new APK here. */
    public synchronized void startSelfUpdate(boolean fromYYB) {
        final TMSelfUpdateUpdateInfo info = lastInfo;
        if (fromYYB) {
            Intent store = context.getPackageManager().getLaunchIntentForPackage(YYB_PACKAGE);
            if (store != null) {
                store.putExtra("update_package", context.getPackageName());
                store.putExtra("update_version_code", info == null ? 0 : info.versioncode);
                store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(store);
            }
            return;
        }
        if (info == null || info.getUpdateMethod() < 1) {
            appState(102, -1, "no update to download");
            return;
        }
        final String md5 = lastMd5;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                appState(101, 0, "");
                try {
                    File apk = download(info.getUpdateDownloadUrl(), context.getPackageName() + "_" + info.versioncode + ".apk", md5, false);
                    appState(100, 0, "");
                    install(apk);
                } catch (Exception e) {
                    appState(102, -2, String.valueOf(e));
                }
            }
        });
    }

    public synchronized void startPreDownloadYYB(boolean showNotification) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String url = "";
                try {
                    url = askServer("/selfupdate/yyb").getString("url");
                    File apk = download(url, "yyb.apk", null, true);
                    final String u = url;
                    final long size = apk.length();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (yybListener != null) {
                                yybListener.onCheckDownloadYYBState(u, 4, size, size);
                                yybListener.onDownloadYYBStateChanged(u, 4, 0, "");
                            }
                        }
                    });
                    install(apk);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (yybListener != null) {
                                yybListener.onDownloadYYBStateChanged(u, 11, 0, "");
                            }
                        }
                    });
                } catch (Exception e) {
                    final String u = url;
                    final String msg = String.valueOf(e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (yybListener != null) {
                                yybListener.onDownloadYYBStateChanged(u, 5, -2, msg);
                            }
                        }
                    });
                }
            }
        });
    }

    private JSONObject askServer(String pathAndQuery) throws Exception {
        String base = System.getProperty("ysdk.YSDK_URL");
        if (base == null) {
            throw new IllegalStateException("no update server");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        try {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            if (reply.optInt("ret", -1) != 0) {
                throw new IllegalStateException("update server answered " + reply);
            }
            return reply;
        } finally {
            c.disconnect();
        }
    }

    private File download(final String url, String name, String md5, final boolean yyb) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        File dir = new File(context.getCacheDir(), "selfupdate");
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            final long total = c.getContentLengthLong();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] chunk = new byte[64 * 1024];
            long received = 0;
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
                digest.update(chunk, 0, n);
                received += n;
                final long got = received;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (yyb && yybListener != null) {
                            yybListener.onDownloadYYBProgressChanged(url, got, total);
                        } else if (!yyb && listener != null) {
                            listener.onDownloadAppProgressChanged(got, total);
                        }
                    }
                });
            }
            out.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(hex.toString())) {
                file.delete();
                throw new IllegalStateException("MD5 mismatch");
            }
            return file;
        } finally {
            c.disconnect();
        }
    }

    /** Hands the APK to the package installer, on the main thread. */
    private void install(File apk) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    private void appState(final int state, final int errorCode, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadAppStateChanged(state, errorCode, errorMsg);
                }
            }
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
