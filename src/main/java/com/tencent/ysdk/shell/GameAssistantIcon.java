/*
 * Shows and removes a floating game-assistant icon in response to login results. init creates two
 * handlers, one on core looper 0 for UI work and one on looper 1 for the config request, and
 * registers a login listener. A successful login of type 0 or 1 goes through hideIcon to message
 * 1, which requests the icon config from the server. The response callback reports it, stores a
 * good config in IconConfig and, if no icon is up, posts message 2 to open the icon window. A
 * failed login while the icon is up goes through showMessageBox to message 3, which closes all
 * views; iconShown ties these paths together.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating game-assistant icon module. The entry points other than updateIcon, showIconBubble and
 * onIndexChange check the YSDK_ICON_SWITCH flag (default true) and do nothing but log when it is
 * off.
 */
public class GameAssistantIcon extends BaseModule implements MsgIconView {
    /**
     * Runs showGameAssistant for what 2 and removeIcon for what 3; it is null until init runs with
     * the switch on, so showMessageBox and sendShowMessage need init first.
     */
    private Handler uiHandler = null;
    /**
     * Runs requestIconConfig for what 1; it is created only in init, so hideIcon needs init first.
     */
    private Handler createHandler = null;
    /**
     * True from the moment the first good config response queues the show until removeIcon or
     * onDestroy; it stops later responses from showing the icon again and decides whether a failed
     * login removes it.
     */
    private boolean iconShown = false;
    /**
     * YSDK_ICON_VERSION switch value read in init, "YSDK_2" when unset; stays empty if init ran
     * with the icon switch off.
     */
    private String iconVersion = "";

    private class LoginNotifyHandler implements LoginNotifyListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet != null) {
                // A success needs both ret and flag at 0; anything else falls to the removal
                // branch below.
                if ((loginRet.ret == 0) && (loginRet.flag == 0)) {
                    // Successful logins of any other type change nothing here.
                    if ((loginRet.getLoginType() == 0)
                            || (1 == loginRet.getLoginType())) {
                        String openid = loginRet.open_id;

                        // Despite its name, hideIcon queues message 1 on createHandler, which
                        // starts the config request.
                        GameAssistantIcon.this.hideIcon();
                    }
                } else if (GameAssistantIcon.this.iconShown) {
                    // showMessageBox queues message 3, so the removal runs later on the UI looper.
                    GameAssistantIcon.this.showMessageBox();
                }
            }
        }
    }

    public GameAssistantIcon() {
        this.moduleName = "icon";
    }

    /**
     * Runs on the create looper; it authenticates with the stored login record, and the
     * dispatcher's answer continues in IconResponseCallback.
     */
    private void requestIconConfig() {
        ResultCallback2 callback = new IconResponseCallback();
        IconRequest rq;
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        String token = "";
        // platform 7 authenticates with the pay token
        if (7 == loginRet.platform) {
            token = loginRet.getPayToken();
        } else {
            token = loginRet.getAccessToken();
        }
        rq = new IconRequest(ePlatform.getEnum(loginRet.platform),
                loginRet.open_id, token, IconConfig.getInstance().getRequestParam(), callback);
        HttpRequestDispatcher.getInstance().enqueue(rq);
        // Only reports that a request went out, right after enqueueing and before any response
        // arrives.
        createIcon();
    }

    /**
     * Runs on the UI looper for message 3; clearing iconShown lets the next good response show the
     * icon again.
     */
    private void removeIcon() {
        FloatIconManager.getInstance().closeAllViews();
        this.iconShown = false;
        Map args = new HashMap();
        args.put("icon_source",
                String.valueOf(IconConfig.getInstance().getIconSource()));
        EventReporter.reportEventWithCallback("YSDK_Icon_REMOVE_ICON",
                0, "removeGameAssistantAsync", args,
                ReportType.Click, "icon");
    }

    private void createIcon() {
        EventReporter.reportEventWithCallback("YSDK_Icon_Request",
                0, "createGameAssistantAsync", null,
                ReportType.Default, "icon");
    }

    /**
     * Runs on the UI looper for message 2, whose obj is the picture URL from sendShowMessage; a
     * String argument becomes the tab name given to showIconWindow, and anything else gives an
     * empty one.
     */
    private void showGameAssistant(Object args) {
        Logger2.log("YSDK ICON", "showGameAssistantAsync " + (args == null));
        try {
            String tabKey = "";
            if (args instanceof String) {
                tabKey = (String) args;
            }
            final String tabName = tabKey;
            // The window is opened through a type-1 command queued on FloatingWindowManager2;
            // doExecute runs when the manager executes it.
            BaseFloatingWindowCommand comand = new BaseFloatingWindowCommand(1) {
                @Override
                protected void doExecute() {
                    FloatIconManager.getInstance().showIconWindow(tabName);
                }
            };
            FloatingWindowManager2.getInstance().addCommand(comand);
        } catch (Exception e) {
            Logger2.log("YSDK ICON", e);
        }
    }

    /**
     * Runs before IconResponseCallback stores anything, so the IconConfig values read here (tab
     * list, canIconBeShowed) are the ones from before this response.
     */
    private void reportIconResponse(MenuIconInfo response) {
        Map params = null;

        params = new HashMap();

        String key = "error_code";
        String value;
        boolean hasMenuList = true;
        // A null response reports only error_code set to ICON_CONFIG_RESPONSE_NULL; a non-null one
        // keeps its own error_code and adds the menu list as a JSON array under tab_status.
        if (response == null) {
            value = String.valueOf(IconErrorCode.Code.ICON_CONFIG_RESPONSE_NULL);
        } else {
            List menuList = IconConfig.getInstance().getTabList();
            hasMenuList = (menuList != null) && (!menuList.isEmpty());
            params.put("is_tab_valid", hasMenuList ? "1" : "0");
            params.put("icon_can_be_showed",
                    IconConfig.getInstance().canIconBeShowed() ? "1" : "0");
            params.put("request_status", String.valueOf(0));
            params.put("error_code", String.valueOf(response.errorCode));
            params.put("icon_source",
                    String.valueOf(response.getIconPicSource()));
            value = MenuItem.SimpleMenuItem.toJsonArray(response.menuList);
            key = "tab_status";
        }
        params.put(key, value);

        EventReporter.reportEventWithCallback(
                "YSDK_Icon_Request_Receive",
                0,
                "reportGetMenuResponse", params,
                ReportType.Default, "icon");
    }

    /**
     * Closes every floating view and clears iconShown, so a later good response can show the icon
     * again.
     */
    @Override
    public void onDestroy() {
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.log("YSDK ICON", "onDestroy");
            FloatIconManager.getInstance().closeAllViews();
            this.iconShown = false;
        } else {
            Logger2.print("onDestroy icon module is closed");
        }
    }

    /**
     * Must run before hideIcon, showMessageBox or any config response, because the two handlers
     * are created only here and only with the switch on.
     */
    @Override
    public void init() {
        super.init();
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            iconVersion = SwitchConfig.getString("YSDK_ICON_VERSION", "YSDK_2");

            Looper uiLooper = YsdkCore.getInstance().getLooper(0);
            this.uiHandler = new UiMessageHandler(uiLooper);

            Looper createLooper = YsdkCore.getInstance()
                    .getLooper(1);
            this.createHandler = new CreateMessageHandler(createLooper);

            UserApi.addInnerListener(new LoginNotifyHandler());
        } else {
            Logger2.print("YSDK ICON", "icon is closed_init");
        }
    }

    /**
     * Refreshes the floating icon's state without checking the switch; queryRecord only reaches
     * the log.
     */
    @Override
    public void updateIcon(String location, boolean queryRecord) {
        Log.d(IconConstants.TAG, "Icon notifyStateChange need Show RedPoint:"
                + queryRecord);
        FloatIconManager.getInstance().notifyStateChange();
    }

    public void onIndexChange(int type) {
    }

    /**
     * Passes an onResume to FloatIconManager; nothing is requested or created here.
     */
    @Override
    public void showIcon() {
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.log("YSDK ICON", "onResume");
            FloatIconManager.getInstance().onResume();
        } else {
            Logger2.print("onResume icon module is closed");
        }
    }

    /**
     * Starts a config request by queueing message 1 on the create looper; nothing is hidden here.
     */
    @Override
    public void hideIcon() {
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.log("YSDK ICON", "createGameAssistant");
            this.createHandler.sendEmptyMessage(1);
        } else {
            Logger2.print("createGameAssistant icon module is closed");
        }
    }

    /**
     * Returns the version read in init, or an empty string while the switch is off.
     */
    @Override
    public String getIconVersion() {
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.log("YSDK ICON", "getIconVersion");
            return iconVersion;
        } else {
            Logger2.print("createGameAssistant icon module is closed");
        }
        return "";
    }

    /**
     * Queues message 3 so that removeIcon runs on the UI looper; no message box is shown here.
     */
    @Override
    public void showMessageBox() {
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.log("YSDK ICON", "removeGameAssistant");
            this.uiHandler.sendEmptyMessage(3);
        } else {
            Logger2.print("createGameAssistant icon module is closed");
        }
    }

    @Override
    public void showIconBubble(MsgItem item) {
        Logger2.log(IconConstants.TAG, "showIconBubble");
        FloatIconManager.getInstance().updateMsgItem(item);
    }

    /**
     * Passes an onPause to FloatIconManager.
     */
    @Override
    public void clearBubble() {
        if (SwitchConfig.getBoolean("YSDK_ICON_SWITCH", true)) {
            Logger2.log("YSDK ICON", "onPause");
            FloatIconManager.getInstance().onPause();
        } else {
            Logger2.print("onPause icon module is closed");
        }
    }

    /**
     * Wraps the picture URL in a what-2 message, and the UI handler passes it on to
     * showGameAssistant.
     */
    private void sendShowMessage(String picUrl) {
        Logger2.log("YSDK ICON", "showGameAssistant");
        Message msg = new Message();
        msg.what = 2;
        msg.obj = picUrl;
        this.uiHandler.sendMessage(msg);
    }

    private class CreateMessageHandler extends Handler {
        public CreateMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GameAssistantIcon.this.requestIconConfig();
            }
        }
    }

    private class UiMessageHandler extends Handler {
        public UiMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    GameAssistantIcon.this.showGameAssistant(msg.obj);
                    break;
                case 3:
                    GameAssistantIcon.this.removeIcon();
                    break;
            }
        }
    }

    /**
     * Receives the dispatcher's result for the request built in requestIconConfig.
     */
    private class IconResponseCallback implements ResultCallback2 {
        public IconResponseCallback() {
        }

        public void onResponse(MenuIconInfo response) {
            // A null response is logged and reported, then treated as a bad response.
            Logger2.log("YSDK ICON", String.valueOf(response));
            GameAssistantIcon.this.reportIconResponse(response);
            if (response == null || response.errorCode != 0) {
                Logger2.log("YSDK ICON",
                        "load icon get bad response, don't show icon");
            } else {
                // Every field of a good response goes into the shared IconConfig before the show
                // message is queued.
                IconConfig.getInstance().setLoaded(response.loaded);
                IconConfig.getInstance().setIconCanBeShowed(response.iconCanBeShowed);
                IconConfig.getInstance().setPriority(response.priority);
                IconConfig.getInstance().setMenuMsgUrl(response.menuMsgUrl);
                IconConfig.getInstance().setMenuList(response.menuList);
                IconConfig.getInstance().setIconInfo(response);
                // An empty menu list overrides the iconCanBeShowed value stored just above and
                // sets it to false.
                if (response.menuList.size() == 0) {
                    IconConfig.getInstance().setIconCanBeShowed(false);
                }
                // Only the first good response after a removal queues the show; later ones only
                // refresh IconConfig.
                if (!GameAssistantIcon.this.iconShown) {
                    GameAssistantIcon.this.sendShowMessage(response.yybPicUrl);
                    GameAssistantIcon.this.onIndexChange(1);
                    GameAssistantIcon.this.iconShown = true;
                }
            }
        }

        /**
         * Entry point from the dispatcher; the cast throws ClassCastException for a non-null
         * object that isn't a MenuIconInfo, while null passes through to the null handling above.
         */
        @Override
        public void onResponse(Object raw) {
            onResponse((MenuIconInfo) raw);
        }
    }
}
