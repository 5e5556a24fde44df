/*
 * Publishes plug-in rules on the stub server and checks what the SDK does with each. A rule for
 * this host version with the file's MD5 is downloaded and recorded as preloaded. A rule with a
 * wrong MD5 is downloaded, but the preloaded version stays 6. A rule for other host versions is
 * not downloaded. Progress is read from the sp_preload_plugin preferences and from the version's
 * base.apk, while the main looper's clock is stepped and the test thread sleeps.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.stub.server.PluginPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plug-in download and load: the cloud config's plug-in rule, through shell PluginLoader and PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void pluginRuleDownloadsChecksAndLoadsThePlugin() throws Exception {
        int host = PluginManager.PLUGIN_HOST_VERSION;
        byte[] apk = pluginApk();
        String md5 = FileMd5Util.toHex(java.security.MessageDigest.getInstance("MD5").digest(apk));
        // Both host values are the current PLUGIN_HOST_VERSION, and the MD5 is computed from the
        // same bytes that are published.
        PluginPaths.publish(6, host, host, apk, md5);
        WebTestHost.start(); // the start pulls the config with the rule
        await(() -> preloadedVersion() == 6);
        assertTrue(downloaded(6).exists());

        // a rule whose MD5 is not the file's: downloaded, but not loaded
        PluginPaths.publish(7, host, host, apk, "0123456789abcdef0123456789abcdef");
        // Asks the SDK to check again, so the rule just published is picked up.
        HotUpdateManager.getInstance().checkHotUpdateSwitch(1);
        await(() -> downloaded(7).exists());
        // Twenty steps, about 1 s of sleep and 200 ms of looper time, give the MD5 check time to
        // run before the preloaded version is asserted unchanged.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals(6, preloadedVersion());

        // a rule for other host versions: not even downloaded
        PluginPaths.publish(8, host + 1, host + 2, apk, md5);
        HotUpdateManager.getInstance().checkHotUpdateSwitch(1);
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertFalse(downloaded(8).exists());
        assertEquals(6, preloadedVersion());
    }

    private int preloadedVersion() {
        PluginFileInfo info = new PluginFileInfo().readFromSp(ctx.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE));
        // A result of -1 means nothing is preloaded: either no stored info exists or its preload
        // flag is false.
        return info == null || !info.isHasPreload() ? -1 : info.getVersionCode();
    }

    private static File downloaded(int version) {
        // Each version gets its own directory from makePluginDir, and the downloaded file in it is
        // named base.apk.
        return new File(PluginManager.makePluginDir(version, "apk"), "base.apk");
    }

    /** Runs the main looper, its clock going on (the rule's random delay), until cond holds. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 200 steps, roughly 10 s of sleep and 2 s of looper time, then the condition is
        // asserted once more, so a timeout fails the test.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // The sleep lets background threads make progress between the 10 ms advances of the looper
        // clock.
        Thread.sleep(50);
    }

    /**
     * Builds a zip holding one three-byte classes.dex entry, enough bytes for the download and MD5
     * checks.
     */
    private static byte[] pluginApk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] {1, 2, 3});
        }
        return bytes.toByteArray();
    }
}
