/*
 * Drives the SDK from one Activity. onCreate initialises YSDKApi, registers the user, play-time
 * and crash-report listeners, then reads the "command" extra and passes it to run. run splits the
 * command into a verb and an optional argument and makes one SDK call. Listener answers print
 * whenever the SDK delivers them, while record, info and antiaddict print getter values at once.
 * onActivityResult passes results back to YSDKApi.
 */
package com.tencent.ysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * The example game's Activity: calls YSDKApi.init(), sets the SDK's listeners and then the call
 * named by the "command" extra (e.g. "login:QQ", "logout", "record", "pay", "buy", "antiaddict",
 * "info"), printing what the SDK hands back.
 */
public class GameActivity extends Activity {

    /**
     * Every line gets the "[game] " prefix on standard output, and ExampleLauncher uses it for its
     * own lines.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before any other YSDKApi call in this method, including the version
        // lookup on the next line.
        YSDKApi.init();
        print("init done, SDK version " + YSDKApi.getVersion());
        // The listeners are set before the command runs, so an answer that arrives for the command
        // finds them in place.
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                print("OnLoginNotify " + ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
                print("OnWakeupNotify " + ret);
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                print("OnRelationNotify " + ret);
            }
        });
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                print("onLoginLimitNotify " + ret);
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                print("onTimeLimitNotify " + ret);
            }
        });
        // The crash hook adds a fixed text and returns null for the extra data.
        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                return "example game";
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return null;
            }
        });
        // Without the extra, the Activity only initialises and sets its listeners.
        String command = getIntent().getStringExtra("command");
        if (command != null) {
            run(command);
        }
    }

    void run(String command) {
        print("command " + command);
        // A limit of 2 keeps any later colons in the argument. "pay:60" gives ["pay","60"],
        // "login:WX:x" gives ["login","WX:x"], and "logout" gives ["logout"], so arg is "".
        String[] parts = command.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        PayListener payListener = new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                print("OnPayNotify ret=" + ret.ret + " flag=" + ret.flag + " payState=" + ret.payState + " msg=" + ret.msg);
            }
        };
        switch (parts[0]) {
            case "login":
                // valueOf needs the exact constant name, so "login:WX" works but "login:wx" throws
                // IllegalArgumentException. An empty argument falls back to "QQ".
                YSDKApi.login(ePlatform.valueOf(arg.isEmpty() ? "QQ" : arg));
                break;
            case "autologin":
                YSDKApi.autoLogin();
                break;
            case "logout":
                YSDKApi.logout();
                // Printing the record right after logout shows what the SDK still keeps once
                // logged out.
                print("logged out, record " + YSDKApi.getLoginRecord());
                break;
            case "record":
                print("login record " + YSDKApi.getLoginRecord());
                print("pf " + YSDKApi.getPf() + " pfKey " + YSDKApi.getPfKey()
                        + " register channel " + YSDKApi.getRegisterChannelId());
                break;
            case "pay":
                // The argument, "60" when none is given, is the second value passed. Both pay and
                // buy report through the same payListener.
                YSDKApi.recharge("1", arg.isEmpty() ? "60" : arg, false, null, "ysdkExt", payListener);
                break;
            case "buy":
                PayItem item = new PayItem();
                // Only the item id comes from the command, with "gem_60" as the default; name,
                // description, price 6 and quantity 1 are fixed.
                item.id = arg.isEmpty() ? "gem_60" : arg;
                item.name = "gems";
                item.desc = "60 gems";
                item.price = 6;
                item.num = 1;
                YSDKApi.buyGoods(false, "1", item, "1", null, "", "", payListener);
                break;
            case "antiaddict":
                print("game start " + YSDKApi.setAntiAddictGameStart() + ", visitor " + YSDKApi.isVisitorState());
                break;
            case "info":
                print("version " + YSDKApi.getVersion() + ", channel " + YSDKApi.getChannelId()
                        + ", cloud env " + YSDKApi.isCloudEnv()
                        + ", QQ installed " + YSDKApi.isPlatformInstalled(ePlatform.QQ)
                        + ", device model " + YSDKApi.getDeviceModel());
                break;
            // Unknown verbs only print; the listeners stay set.
            default:
                print("unknown command " + command);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to YSDKApi after the framework's own handling.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
