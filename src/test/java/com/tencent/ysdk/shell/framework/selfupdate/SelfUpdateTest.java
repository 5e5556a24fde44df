package com.tencent.ysdk.shell.framework.selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.stub.server.SelfUpdatePaths;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Update check: at init on the main Activity, and through YSDKInnerApi.checkUpdate (the dispatch). */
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

        // next start, the check interval (2 days) over, nothing newer published: the callback
        // hears there is no update
        SelfUpdatePaths.clear();
        Reflect.onClass(SelfUpdateManager.class).set("instance", null);
        DebugConfigStore.put("check_self_update_last_time_key", 0L);
        final AtomicReference<UpdateInfo> answer = new AtomicReference<UpdateInfo>();
        YSDKDynamicUtil.invoke("checkUpdate", game, new UpdateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ManagerState state) {
            }

            @Override
            public void onFailure(UpdateInfo updateInfo) {
                answer.set(updateInfo);
            }
        });
        WebTestHost.await(() -> answer.get() != null);
        assertEquals(DownloadState.noUpdate, answer.get().getState());
    }
}
