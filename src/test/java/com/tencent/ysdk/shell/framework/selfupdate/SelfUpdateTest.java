package com.tencent.ysdk.shell.framework.selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.SwitchConfigResolver;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.stub.server.SelfUpdatePaths;

import org.joor.Reflect;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Update check: at init on the main Activity, updating from the dialog, a declined forced update,
 * and through YSDKInnerApi.checkUpdate (the dispatch).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    @Test
    public void updateShowsDialogWithSizeAndVersionAndNoUpdateIsCalledBack() throws Exception {
        String pkg = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        SelfUpdatePaths.publish(pkg, 99, "2.5.0", new byte[300 * 1024]);
        Activity game = WebTestHost.start();
        // 3 s after init the main activity checks for an update
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebTestHost.await(() -> ShadowDialog.getLatestDialog() instanceof SelfUpdateProgressDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String detail = ((TextView) dialog.findViewById(ResUtil.getId("selfupdate_detail"))).getText().toString();
        assertTrue(detail, detail.startsWith("0.3M | 版本2.5.0.99"));

        // updating, the cloud having the update go by direct download: the dialog shows its progress
        new SwitchConfigResolver().resolve(new JSONArray("[{\"YSDK_SELFUPDATE_MODE\":\"2\"}]"));
        dialog.findViewById(ResUtil.getId("selfupdate_button")).performClick();
        FlikerProgressBar bar = dialog.findViewById(ResUtil.getId("selfupdate_progress_bar"));
        // progress is a private field, read by reflection; 100f is a finished download.
        WebTestHost.await(() -> Reflect.on(bar).<Float>get("progress") == 100f);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // a forced update is checked again at once, and declining it ends the process with exit 1
        // (System.exit is caught here by a SecurityManager, so the test JVM goes on)
        new SwitchConfigResolver().resolve(new JSONArray("[{\"YSDK_SELFUPDATE_IS_MUST\":\"1\"}]"));
        // The same dialog is reused; a forced update turns its cancel button into "退出游戏".
        SelfUpdateManager.getInstance().checkUpdate(game, null);
        Button decline = dialog.findViewById(ResUtil.getId("selfupdate_cancel_button"));
        WebTestHost.await(() -> "退出游戏".equals(decline.getText().toString()));
        // checkPermission is emptied so only exit is refused. Since Java 18 setSecurityManager
        // throws unless the JVM runs with -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            decline.performClick();
            fail("a declined forced update goes on");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Removed in finally so later code in this JVM can exit normally.
            System.setSecurityManager(null);
        }

        // next start, the check interval (2 days) over, nothing newer published: the callback
        // hears there is no update
        SelfUpdatePaths.clear();
        // Drops the singleton so the next check acts as a fresh start.
        Reflect.onClass(SelfUpdateManager.class).set("instance", null);
        // A last-check time of 0 puts the 2-day interval as passed.
        DebugConfigStore.put("check_self_update_last_time_key", 0L);
        final AtomicReference<UpdateInfo> answer = new AtomicReference<UpdateInfo>();
        YSDKDynamicUtil.invoke("checkUpdate", game, new UpdateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ManagerState state) {
            }

            // "No update" comes back through onFailure, with state noUpdate.
            @Override
            public void onFailure(UpdateInfo updateInfo) {
                answer.set(updateInfo);
            }
        });
        WebTestHost.await(() -> answer.get() != null);
        assertEquals(DownloadState.noUpdate, answer.get().getState());
    }
}
