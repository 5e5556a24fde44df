/*
 * Checks the message box. Messages of types 1 to 4 are pushed at sign-in and each appears in its
 * own way. The number of times a message may still be shown is kept per user under the user's open
 * id, and a sign-in reports the used-up message ids back to the server in msg_push. A message the
 * game hands in as JSON is then shown the same way. The test reads stored state through
 * ObjectStorageHelper and reads the server's requests through UiPaths.received.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayTest;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.MsgTipsView;
import com.tencent.ysdk.shell.MsgTipsView2;
import com.tencent.ysdk.shell.ObjectStorageHelper;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.UiTestHost;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;
import com.tencent.ysdk.stub.server.StubServer;
import com.tencent.ysdk.stub.server.UiPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {

    @Test
    public void messagesPushedAfterLoginShowByTypeAndTheirShowsAreKeptPerUser() throws Exception {
        // pushTypes is static, so it is cleared before the four types for this test are set.
        UiPaths.pushTypes.clear();
        UiPaths.pushTypes.addAll(Arrays.asList(1, 2, 3, 4));
        final Activity activity = UiTestHost.startAndLogin();
        // type 1 is a pop view, 2 a tips bar over the game, 3 a toast, 4 a page in the SDK's browser
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, MsgTipsView.class) != null));
        // A message of type 4 opens in browser type 8.
        assertTrue(UiTestHost.waitFor(() -> WebBrowserManager.getBrowser(8) != null));
        assertTrue(UiTestHost.waitFor(() -> UiTestHost.window(activity, MsgTipsView2.class) != null));
        MsgTipsView2 tips = UiTestHost.window(activity, MsgTipsView2.class);
        TextView content = tips.findViewById(ResUtil.getId("ysdk_msg_box_tips_content"));
        assertTrue(content.getText().toString().contains("login消息"));
        assertTrue(UiTestHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("login消息")));

        String openId = UserApi.getInstance().getLoginRecord().open_id;
        // Stored state is keyed by "YSDK MSGBOX" plus the open id and maps each message id to its
        // MsgItem.
        Map shown = (Map) ObjectStorageHelper.getObject("YSDK MSGBOX" + openId);
        // One show has been used, leaving one.
        assertEquals(1, ((MsgItem) shown.get("login2")).getShowFrequency());

        // the second sign-in uses up show_frequency 2; the third lists the used-up ids and gets none back
        YSDKApi.logout();
        PayTest.loginQq();
        assertTrue(UiTestHost.waitFor(() -> storedFrequency(openId, "login2") == 0));
        YSDKApi.logout();
        PayTest.loginQq();
        // There is one msg_push request per sign-in, so the third request belongs to the third
        // sign-in.
        assertTrue(UiTestHost.waitFor(() -> pushes().size() == 3));
        // msg_list joins message ids with "_", and login2 is listed because its shows are used up.
        assertTrue(Arrays.asList(pushes().get(2).param("msg_list").split("_")).contains("login2"));
        // 40 rounds of 50 ms of looper time plus 50 ms of real time give about 2 s in which the
        // count must stay at 0.
        for (int i = 0; i < 40; i++) {
            UiTestHost.idle(50);
            Thread.sleep(50);
        }
        assertEquals(0, storedFrequency(openId, "login2"));

        // a message the game hands in as JSON shows the same way
        YSDKInnerApi.getMsgBoxApiInstance().showMsgBoxObj("{\"message_id\":\"game_1\",\"message_type\":3,\"text\":\"来自游戏的消息\"}");
        assertTrue(UiTestHost.waitFor(() -> "来自游戏的消息".equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The filter keeps only the server requests whose path ends in /msg_push, in the order they
     * were received.
     */
    private static List<StubServer.Request> pushes() {
        return UiPaths.received.stream().filter(r -> r.path.endsWith("/msg_push")).collect(Collectors.toList());
    }

    /**
     * This throws if nothing is stored yet for the user or for the message id.
     */
    private static int storedFrequency(String openId, String messageId) {
        return ((MsgItem) ((Map) ObjectStorageHelper.getObject("YSDK MSGBOX" + openId)).get(messageId)).getShowFrequency();
    }
}
