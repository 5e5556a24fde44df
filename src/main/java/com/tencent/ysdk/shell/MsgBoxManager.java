/*
 * Fetches in-game messages for the logged-in account and passes them to a MsgBoxCallback,
 * remembering per account how often each message may still be shown. A successful login of type 0
 * or 1 for an account different from the last one schedules a fetch on the login looper after 3
 * seconds. The response is stored, and delivery is posted to the response looper, where each
 * item's remaining show count is decremented and the history is saved. A single item can also be
 * supplied as JSON through loadJson; it is parsed and delivered on the same response looper.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxManager {
    private MsgBoxController controller;
    private MsgBoxDataSource dataSource;
    /**
     * Bound to the core's looper 0. It runs delivery of fetched items (message 2) and of items
     * loaded from JSON (message 3).
     */
    private Handler responseHandler = null;
    /**
     * Bound to looper 1. It runs the delayed fetch (message 1).
     */
    private Handler loginHandler = null;
    public MsgBoxCallback callback;

    class MsgBoxController implements LoginNotifyListener {
        /**
         * Maps message id to item, where each item carries its remaining show count. The map is
         * loaded from and saved to object storage under a key built from the open id.
         */
        private HashMap showedItems;
        private HashMap pendingItems;//从后台拉到了现在准备显示给用户的消息
        /**
         * Open id of the last account a fetch was scheduled for. Repeated logins of the same
         * account do not refetch until clearCache resets it.
         */
        private String lastOpenId = null;

        public MsgBoxController() {
            UserApi.addInnerListener(this);
        }

        private void reportRequestResult(PushResult result) {
            Map<String, String> params = new HashMap();
            String value;
            String key;
            // A null response is reported as request_status -1 with an error code. Otherwise it is
            // reported as 0, with the server ret and a printed map of the items.
            if (result == null) {
                params.put("request_status", String.valueOf(-1));
                value = String.valueOf(IconErrorCode.Code.MSGBOX_RESPONSE_NULL.getValue());
                key = "error_code";
            } else {
                params.put("request_status", String.valueOf(0));
                params.put("error_code", String.valueOf(result.ret));
                value = MsgItem.printMsgItemMap(result.msgItems);
                key = "MsgBox_Request";
            }

            params.put(key, value);
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            EventReporter2.reportEventWithTarget("YSDK_MsgBox_Request_Receive", loginRet.ret,
                    "",
                    loginRet.platform,
                    loginRet.open_id,
                    params,
                    System.currentTimeMillis(),
                    true,
                    ReportType.Default,
                    ""
            );
        }

        private void reportRequest() {
            HashMap params = new HashMap();
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            EventReporter2.reportEventWithTarget("YSDK_MsgBox_Request", loginRet.ret,
                    "",
                    loginRet.platform,
                    loginRet.open_id,
                    params,
                    System.currentTimeMillis(),
                    true,
                    ReportType.Default,
                    ""
            );
        }

        private void reportPushResponse(PushResult result) {
            String json = result.getRawJson();
            HashMap params = new HashMap();
            params.put("msg_push_json", json);
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            EventReporter2.reportEventWithTarget("YSDK_MSG_PUSH_RESPONSE", loginRet.ret,
                    "",
                    loginRet.platform,
                    loginRet.open_id,
                    params,
                    System.currentTimeMillis(),
                    true,
                    ReportType.Default,
                    ""
            );
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet != null) {
                // Only successful logins (ret and flag both 0) of login type 0 or 1 can trigger a
                // fetch; a nonzero ret or flag is only logged.
                if (loginRet.ret == 0 && loginRet.flag == 0) {
                    if (loginRet.getLoginType() == 0
                            || 1 == loginRet.getLoginType()) {
                        if (lastOpenId == null || !loginRet.open_id.equals(lastOpenId)) {
                                // The fetch runs 3,000 ms later. lastOpenId is updated at once, so
                                // a second notification for the same account within that window
                                // schedules nothing.
                                loginHandler.sendEmptyMessageDelayed(1, 3000);
                                lastOpenId = loginRet.open_id;
                        }
                    } else {
                        loginRet.getLoginType();
                    }
                } else {
                    Logger2.error("YSDK MSGBOX", "MsgBox login Fail");
                }

            }
        }

        public void requestMsgBox() {
            final UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            // Storage is keyed per open id, so each account keeps its own history. A missing entry
            // starts an empty map.
            showedItems = (HashMap) ObjectStorageHelper.getObject("YSDK MSGBOX" + loginRet.open_id);
            StringBuilder shownIds = new StringBuilder();
            if (showedItems == null) {
                showedItems = new HashMap();
            }

            Iterator iterator = showedItems.entrySet().iterator();

            //是否过期，是否显示超频
            while (iterator.hasNext()) {
                MsgItem item = (MsgItem) ((Map.Entry) iterator.next()).getValue();
                // End times are compared in seconds. Expired items are removed from the history,
                // and unexpired items whose show count is used up are collected as ids to exclude.
                // For example, unexpired ids a and b, both with count 0, produce a_b_ before
                // trimming.
                if (item.getEndTime() > System.currentTimeMillis() / 1000) {
                    if (item.getShowFrequency() <= 0) {
                        shownIds.append(item.getMessageId());
                        shownIds.append("_");
                    }
                } else {
                    iterator.remove();
                }
            }

            // Removes the trailing separator, so a_b_ becomes a_b; an empty builder stays empty.
            if (shownIds.toString().endsWith("_")) {
                shownIds.deleteCharAt(shownIds.lastIndexOf("_"));
            }

            String open_id = "";
            // Platform 7 passes the pay token. Every other value, including 0, 1 and 8, passes the
            // access token.
            switch ((int)loginRet.platform) {
                case 0:
                    open_id = loginRet.getAccessToken();
                    break;
                case 1:
                    open_id = loginRet.getAccessToken();
                    break;
                case 7:
                    open_id = loginRet.getPayToken();
                    break;
                case 8:
                    open_id = loginRet.getAccessToken();
                    break;
                default:
                    open_id = loginRet.getAccessToken();
            }
            MsgPushRequest request = new MsgPushRequest(
                    MsgPushRequest.Scene.login, ePlatform.getEnum(loginRet.platform),
                    loginRet.open_id,
                    open_id,
                    shownIds.toString(),
                    new ResultCallback2<PushResult>() {
                        @Override
                        public void onResult(PushResult response) {
                            if (response.ret == 0) {
                                pendingItems = response.msgItems;
                                // When the response reports pay as disabled, the pay delegate is
                                // given that flag and the pay item.
                                if (!response.payEnabled) {
                                    PayApi.getInstance().getDelegate().showMessage(response.payEnabled, response.payItem);
                                }

                                // Delivery runs on the response looper instead of the network
                                // callback's thread. pendingItems is assigned first because
                                // deliverItems reads it there.
                                responseHandler.sendEmptyMessage(2);
                            } else {
                                Logger2.warn("YSDK MSGBOX", "get bad response");
                            }

                            // Both reports run for every response, whatever its ret.
                            reportPushResponse(response);
                            reportRequestResult(response);
                        }
                    }
            );
            HttpRequestDispatcher.getInstance().enqueue(request);
            reportRequest();
        }

        public void deliverItems() {
            Iterator iterator = pendingItems.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, MsgItem> entry = (Map.Entry) iterator.next();
                String key = entry.getKey();
                MsgItem item = entry.getValue();
                int frequency;
                // An item already in the history counts down from its stored count, not from the
                // server's. For example, a stored count of 2 and a server count of 5 gives 1, and
                // a new item with a server count of 3 gives 2. The decremented item then replaces
                // the stored one.
                if (showedItems.containsKey(key)) {
                    frequency = ((MsgItem) showedItems.get(key)).getShowFrequency();
                } else {
                    frequency = item.getShowFrequency();
                }

                --frequency;
                item.setShowFrequency(frequency);
                showedItems.put(key, item);
                // Every pending item is passed to the callback whatever its count. The count only
                // decides whether its id is excluded on the next request.
                callback.onMsgItem(item);
            }

            // Saving after the loop keeps the new counts and drops the expired entries already
            // removed in requestMsgBox.
            ObjectStorageHelper.putObject("YSDK MSGBOX" + UserApi.getInstance().getLoginRecord().open_id, (HashMap) this.showedItems);
        }
    }

    class MsgBoxDataSource {
        /**
         * Holds one item loaded from JSON until the response looper delivers and clears it. A
         * second loadJson before delivery replaces it, and the later message 3 then finds nothing
         * to deliver.
         */
        private MsgItem pendingItem;

        public void deliverPending() {
            if (pendingItem != null) {
                callback.onMsgItem(pendingItem);
                pendingItem = null;
            }

        }

        public void parseJson(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            pendingItem = parseMsgItem(jsonObject);
            // Delivery is posted as message 3 instead of running here, so the callback runs on the
            // response looper.
            responseHandler.sendEmptyMessage(3);
        }
    }

    MsgBoxManager(MsgBoxCallback msgBoxCallback) {
        callback = msgBoxCallback;
        // Looper 0 serves responses and looper 1 the login-triggered fetch. Both handlers are
        // created before the controller registers for login notifications, because a notification
        // uses loginHandler.
        Looper looper = YsdkCore.getInstance().getLooper(0);
        this.responseHandler = new ResponseHandler(looper);
        looper = YsdkCore.getInstance().getLooper(1);
        this.loginHandler = new LoginHandler(looper);
        this.controller = new MsgBoxController();
        this.dataSource = new MsgBoxManager.MsgBoxDataSource();
        new AfterPayReceiver(this);
    }

    private int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        if (json == null) {
            return defaultValue;
        } else {
            // A present key wins even if its value is not numeric, in which case optInt yields 0.
            // A null object or an absent key gives the default.
            return !json.has(key) ? defaultValue : json.optInt(key);
        }
    }

    private long getLongOrDefault(JSONObject json, String key, long defaultValue) {
        if (json == null) {
            return defaultValue;
        } else {
            // The value is read with optInt and widened to long, so end_time comes through as sent
            // only within the int range.
            return !json.has(key) ? defaultValue : (long) json.optInt(key);
        }
    }

    private String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        } else {
            return !json.has(key) ? defaultValue : json.optString(key);
        }
    }

    /**
     * Every field is optional. Missing keys give empty strings or 0, and a null object yields an
     * item made entirely of defaults.
     */
    MsgItem parseMsgItem(JSONObject json) {
        MsgItem item = new MsgItem();
        item.setBgPicUrl(getStringOrDefault(json, "bg_pic_url", ""));
        item.setH5Url(getStringOrDefault(json, "h5_url", ""));
        item.setMessageId(getStringOrDefault(json, "message_id", ""));
        item.setMessageType(getIntOrDefault(json, "message_type", 0));
        item.setPushButtonText(getStringOrDefault(json, "push_button_text", ""));
        item.setPushButtonUrl(getStringOrDefault(json, "push_button_url", ""));
        item.setShowDelaySec(getIntOrDefault(json, "show_delay_sec", 0));
        item.setShowFrequency(getIntOrDefault(json, "show_frequency", 0));
        item.setEndTime(getLongOrDefault(json, "end_time", 0L));
        item.setShowType(getIntOrDefault(json, "show_type", 0));
        item.setText(getStringOrDefault(json, "text", ""));
        item.setTitle(getStringOrDefault(json, "title", ""));
        item.setBussinessId(getStringOrDefault(json, "bussiness_id", ""));
        return item;
    }

    /** Forgets the last account fetched for, so the next login fetches again. */
    public void clearCache() {
        controller.lastOpenId = null;
    }

    public void loadJson(String json) {
        try {
            // Malformed JSON is only logged. Nothing is delivered, and any item still pending from
            // an earlier call stays in place.
            dataSource.parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.log("MsgBox Data Source get Bad Json String");
        }
    }

    private class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Only message 1 triggers a fetch; other codes are ignored.
            if (what == 1) {
                controller.requestMsgBox();
            }

        }
    }

    private class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    controller.deliverItems();
                    break;
                case 3:
                    dataSource.deliverPending();
                    break;
                default:
            }

        }
    }

    public interface MsgBoxCallback {
        void onMsgItem(MsgItem item);
    }
}
