/*
 * Tests the SDK's infrastructure, with the init content provider set up before each test: switch
 * config merging, resource lookup by name, the database table models, the named periodic task
 * manager and the task executor's loopers. Switch values are read first from the packaged host
 * file. Values resolved from a cloud JSON array or saved through SdkConfigStore then override
 * them, while keys found only in the host file keep their values.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.LayoutInflater;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {

    @Before
    public void startHost() {
        // Creating the provider runs its start-up, and its application context is used below to
        // inflate layouts and read strings.
        Robolectric.setupContentProvider(YSDKInitProvider.class);
    }

    @Test
    public void switchConfigReadsHostFileThenCloudValues() throws Exception {
        SwitchConfig.load();
        assertEquals("1000001", SwitchConfig.getString("QQ_APP_ID", ""));
        // A missing key falls back to the default passed in, here 7.
        assertEquals(7, SwitchConfig.getInt("YSDK_NO_SUCH_KEY", 7));
        assertTrue(SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true));

        // A cloud value of "0" turns the icon switch off, and a saved "1" reads as the int 1,
        // while QQ_APP_ID from the host file stays unchanged.
        new SwitchConfigResolver().resolve(new JSONArray("[{\"YSDK_ICON_SWITCH\":\"0\"}]"));
        SdkConfigStore.getInstance().saveConfig("{\"YSDK_WAKE_SWITCH\":\"1\"}");
        assertFalse(SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true));
        assertEquals(1, SwitchConfig.getInt("YSDK_WAKE_SWITCH", 0));
        assertEquals("1000001", SwitchConfig.getString("QQ_APP_ID", ""));
    }

    @Test
    public void resUtilFindsPackagedResourcesByName() {
        int layout = ResUtil.getLayout("com_tencent_ysdk_cg_debug_view");
        assertNotEquals(0, layout);
        assertNotNull(LayoutInflater.from(YSDKInitProvider.getApplicationContext()).inflate(layout, null));
        int text = ResUtil.getString("com_tencent_ysdk_please_use_qq_login_toast");
        // Reading the id through the context must give the packaged text, which shows that
        // getString returned a real string resource id.
        assertEquals("请使用QQ登录", YSDKInitProvider.getApplicationContext().getString(text));
        // An unknown name gives 0 instead of throwing.
        assertEquals(0, ResUtil.getLayoutId("com_tencent_ysdk_no_such_layout"));
    }

    @Test
    public void tableModelsWriteReadDelete() {
        ReportTableModel.saveReports("cgi", Arrays.asList("r1", "r2"));
        assertEquals(Arrays.asList("r1", "r2"), ReportTableModel.loadReports("cgi"));
        ReportTableModel.deleteReports("cgi");
        assertTrue(ReportTableModel.loadReports("cgi").isEmpty());

        QQUserLoginRet ret = new QQUserLoginRet();
        ret.open_id = "o1";
        ret.accessToken = "at1";
        ret.pf = "pf1";
        assertTrue(QQUserTableModel.saveLoginRet(ret));
        ret.accessToken = "at2";
        // The second save uses the same open_id with a new token. The query must then return at2
        // with pf kept, and clearLoginRet must report 1.
        assertTrue(QQUserTableModel.saveLoginRet(ret));
        QQUserLoginRet read = QQUserTableModel.queryLatestLoginRet();
        assertEquals("o1", read.open_id);
        assertEquals("at2", read.accessToken);
        assertEquals("pf1", read.pf);
        assertEquals(1, QQUserTableModel.clearLoginRet());
        // After clearing, the query still returns an object, with an empty accessToken rather than
        // null.
        assertEquals("", QQUserTableModel.queryLatestLoginRet().accessToken);
    }

    @Test
    public void periodicTaskRunsByNameUntilRemoved() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch twice = new CountDownLatch(2);
        BaseTask2 task = new BaseTask2("InfraTick") {
            @Override
            public int getInterval() {
                // With these intervals, the task must run at least twice within the five-second
                // wait below.
                return 1;
            }

            @Override
            protected int getNextInterval() {
                return 0;
            }

            @Override
            public void onExecute() {
                runs.incrementAndGet();
                twice.countDown();
            }
        };
        BackgroundTaskManager manager = BackgroundTaskManager.getInstance();
        manager.addTask(task);
        assertSame(task, manager.getTask("InfraTick"));
        assertTrue(twice.await(5, TimeUnit.SECONDS));

        // cancel must remove the task from the manager by name, and the run count must not change
        // over the next 1.5 seconds.
        task.cancel();
        assertNull(manager.getTask("InfraTick"));
        int after = runs.get();
        Thread.sleep(1500);
        assertEquals(after, runs.get());
    }

    @Test
    public void taskExecutorRunsOnItsThreads() throws Exception {
        TaskExecutor executor = TaskExecutor.getInstance();
        // Index 0 maps to the main looper, and index 1 maps to one background looper that is
        // returned as the same object each time.
        assertSame(Looper.getMainLooper(), executor.getLooper(0));
        assertSame(executor.getLooper(1), executor.getLooper(1));
        assertNotEquals(Looper.getMainLooper(), executor.getLooper(1));

        final AtomicInteger ran = new AtomicInteger();
        executor.postDelayed(new Runnable() {
            @Override
            public void run() {
                ran.incrementAndGet();
            }
        }, 1000);
        // postDelayed lands on the main looper, whose clock moves only when idled: nothing runs at
        // 999 ms, and the task runs once the 1000th millisecond passes.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, ran.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, ran.get());

        final CountDownLatch background = new CountDownLatch(1);
        // The latch is released only when the task runs off the main looper, so a main-thread run
        // would let the five-second await time out.
        executor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    background.countDown();
                }
            }
        }, 10);
        assertTrue(background.await(5, TimeUnit.SECONDS));
    }
}
