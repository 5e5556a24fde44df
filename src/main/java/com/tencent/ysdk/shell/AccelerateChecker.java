package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Network checks for the float menu's speed-test tab: a speed test that opens TCP connections to
 * the SDK's server (delay, loss and high-latency rates), the network type and strength, and
 * whether YYB's game acceleration (a VPN) is available or running.
 */
public class AccelerateChecker {
    /**
     * 20 probes of at most 1 s each to connect, so a test lasts at most about 20 s.
     */
    private static final int PROBE_COUNT = 20;
    private static final int PROBE_TIMEOUT_MS = 1000;
    private static final int HIGH_LATENCY_MS = 100;
    /**
     * The thread of the running test, or null. A thread keeps probing only while it is still this
     * value, so clearing or replacing it stops the old test.
     */
    private static volatile Thread testThread;

    public static boolean isSpeedTesting() {
        // True from start until the test ends or is stopped.
        return testThread != null;
    }

    public static void stopSpeedTest() {
        Thread thread = testThread;
        // Cleared before the interrupt, because interrupt does not end a blocking connect; the
        // probe in flight may still take up to PROBE_TIMEOUT_MS.
        testThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Probes the server's host and port PROBE_COUNT times on a background thread. Reports the mean
     * delay of the answered probes, the share of unanswered ones and of answers slower than
     * HIGH_LATENCY_MS; all unanswered is a network error.
     */
    public static void startSpeedTest(Context context, final SpeedTestCallback callback) {
        // A new test replaces testThread without stopping the old thread; the old one returns
        // before its next probe. Callbacks run on this thread, not the main thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A bad server URL throws here and ends in onError.
                    URL server = new URL(YsdkCore.getInstance().getServerUrl());
                    // A URL without a port uses the scheme's default, e.g. 443 for https.
                    int port = server.getPort() > 0 ? server.getPort() : server.getDefaultPort();
                    long totalDelay = 0;
                    int answered = 0;
                    int slow = 0;
                    for (int i = 1; i <= PROBE_COUNT; i++) {
                        // Checked before each probe, so a stopped or replaced test ends with
                        // neither onResult nor onError.
                        if (testThread != Thread.currentThread()) {
                            return;
                        }
                        long start = System.nanoTime();
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(server.getHost(), port), PROBE_TIMEOUT_MS);
                            // Nanoseconds to whole milliseconds, truncated: 1,999,999 ns counts as
                            // 1 ms.
                            long delay = (System.nanoTime() - start) / 1000000L;
                            totalDelay += delay;
                            answered++;
                            if (delay > HIGH_LATENCY_MS) {
                                slow++;
                            }
                        } catch (Exception lost) {
                            Logger2.debug("YSDK", "speed probe lost " + lost.getMessage());
                        }
                        // Progress after probe i is i * 100 / 20, so 5, 10, ... 100; the mean
                        // covers answered probes only.
                        callback.onProgress(answered == 0 ? 0 : (float) totalDelay / answered, i * 100 / PROBE_COUNT);
                    }
                    if (answered == 0) {
                        // Caught below and passed to onError, so a test with every probe lost
                        // gives an error, not a 100 percent loss.
                        throw new Exception("no probe answered");
                    }
                    // Rates are out of all 20 probes: 15 answered with 3 slow gives loss 25 and
                    // high latency 15.
                    callback.onResult((float) totalDelay / answered,
                            (PROBE_COUNT - answered) * 100f / PROBE_COUNT, slow * 100f / PROBE_COUNT);
                } catch (Exception e) {
                    callback.onError(e);
                } finally {
                    // Only the test that is still current clears the field, so a replaced test
                    // never clears its successor.
                    if (testThread == Thread.currentThread()) {
                        testThread = null;
                    }
                }
            }
        }, "YSDK_SpeedTest");
        // Set before start, so the thread's first check finds itself current.
        testThread = thread;
        thread.start();
    }

    /** Network type 0 none, 1 WiFi, 2 mobile; strength 1..5 from the WiFi signal, else 0. */
    public static void queryNetworkInfo(Context context, AccelerateCallback callback) {
        int type = 0;
        int strength = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = 1;
                    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // calculateSignalLevel gives 0 to 4 for 5 levels; adding 1 makes it 1 to 5 and
                    // leaves 0 for no WiFi.
                    strength = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5) + 1;
                } else {
                    // Every connected network that is not WiFi, ethernet included, counts as
                    // mobile.
                    type = 2;
                }
            }
        } catch (Exception e) {
            // A failure reports whatever type and strength were set before it, 0 for those not yet
            // set, instead of throwing.
            Logger2.debug("YSDK", "queryNetworkInfo " + e.getMessage());
        }
        callback.onNetworkInfo(type, strength);
    }

    /** Whether YYB can open its game acceleration page. */
    public static boolean isAccelerateSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tmast://gameacc/list"));
        // Limited to YYB's package, so another app that opens the same link does not count.
        intent.setPackage(YybVersionHelper.YYB_PACKAGE);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether acceleration (a VPN network) is running. */
    public static boolean isSpeedAccRunning(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Any VPN counts, not only YYB's, so another VPN app also reads as running.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /** Whether this game is being accelerated: YYB is installed and acceleration is running. */
    public static boolean isGameAccelerated(Context context) {
        return YybVersionHelper.getVersion() > 0 && isSpeedAccRunning(context);
    }
}
