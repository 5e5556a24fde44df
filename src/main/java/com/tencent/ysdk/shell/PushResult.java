/*
 * Parses the message-box push response. onResponse stores the raw JSON and lets the base class
 * read the common fields. Only when ret is 0 does it read the "data" array into message items
 * keyed by message id, and the "pay_data" object into the pay flag and pay item. A missing field
 * gets a default value instead of failing.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送结果
 */
public class PushResult extends BaseResponse {

    /**
     * Defaults to true and stays true when pay_data is absent or fails to parse; it becomes false
     * when pay_enable is anything other than "1".
     */
    public boolean payEnabled = true;

    /**
     * Keys are message ids, so a later item with the same id replaces an earlier one, and items
     * without an id all share the key "".
     */
    public HashMap msgItems = new HashMap();

    public MsgItem payItem = null;

    private String rawJson = "";

    /**
     * Each field falls back to a default when absent: empty strings, zero numbers, false for
     * auto_dismiss and "-1" for scene_id.
     */
    private MsgItem parseMsgItem(JSONObject jsonObject) {
        MsgItem msgItem = new MsgItem();
        msgItem.setBgPicUrl(jsonObject.optString("bg_pic_url", ""));
        msgItem.setH5Url(jsonObject.optString("h5_url", ""));
        msgItem.setMessageId(jsonObject.optString("message_id", ""));
        msgItem.setMessageType(jsonObject.optInt("message_type", 0));
        msgItem.setPushButtonText(jsonObject.optString("push_button_text", ""));
        msgItem.setPushButtonUrl(jsonObject.optString("push_button_url", ""));
        msgItem.setShowDelaySec(jsonObject.optInt("show_delay_sec", 0));
        msgItem.setShowAfterSec(jsonObject.optLong("show_after_sec", 0));
        msgItem.setShowFrequency(jsonObject.optInt("show_frequency", 0));
        msgItem.setEndTime(jsonObject.optLong("end_time", 0));
        msgItem.setShowType(jsonObject.optInt("show_type", 0));
        msgItem.setText(jsonObject.optString("text", ""));
        msgItem.setTitle(jsonObject.optString("title", ""));
        msgItem.setBussinessId(jsonObject.optString("bussiness_id", ""));
        msgItem.setDuration(jsonObject.optLong("duration_time", 0));
        msgItem.setAutoDismiss(jsonObject.optBoolean("auto_dismiss", false));
        msgItem.setSceneId(jsonObject.optString("scene_id", "-1"));
        if (!jsonObject.has("action_after_close")) {
            return msgItem;
        }

        // 点击关闭按钮后行为设置的解析
        JSONObject action = jsonObject.optJSONObject("action_after_close");
        // If action_after_close exists but is not a JSON object, the item is returned with no
        // close action.
        if (action == null) {
            return msgItem;
        }

        MsgItem.MsgAction msgAction = new MsgItem.MsgAction();

        // Type and text are set only when present, so an empty action object still attaches a
        // MsgAction with its own defaults.
        if (action.has("type")) {
            msgAction.setActionType(action.optInt("type"));
        }

        if (action.has("text")) {
            msgAction.setText(action.optString("text"));
        }
        msgItem.setMsgAction(msgAction);

        return msgItem;
    }

    private boolean parseMsgItems(JsonResponse jsonResponse) {
        String errorMessage = null;
        if (jsonResponse.has("data")) {
            try {
                // The data value is read as a string and parsed again. If parsing fails or an
                // element throws, the exception is caught, items already added stay in msgItems,
                // and false is returned.
                JSONArray jsonArray = new JSONArray(jsonResponse.optString("data"));
                final int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Array elements that are not objects are skipped without failing the whole
                    // list.
                    if (jsonObject != null) {
                        MsgItem msgItem = parseMsgItem(jsonObject);
                        msgItems.put(msgItem.getMessageId(), msgItem);
                    }
                }
                return true;
            } catch (Exception e) {
                errorMessage = "parseJsonArray false";
            }
        } else {
            errorMessage = jsonResponse.toString();
        }
        Logger2.debug("YSDK MSGBOX", errorMessage);
        return false;
    }

    private void parseMsgData(JsonResponse jsonResponse) {
        // Both parts run independently and their results are ignored, so a bad data array does not
        // stop pay_data from being read.
        parseMsgItems(jsonResponse);
        parsePayData(jsonResponse);
    }

    private boolean parsePayData(JsonResponse jsonResponse) {
        String errorMessage = null;
        if (jsonResponse.opt("pay_data") != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse.optString("pay_data", ""));
                // optString turns a numeric value into text, so both "pay_enable":"1" and
                // "pay_enable":1 enable pay; a missing key gives "0", which disables it.
                payEnabled = jsonObject.optString("pay_enable", "0").equals("1");
                payItem = parseMsgItem(jsonObject);
                return true;
            } catch (Exception e) {
                errorMessage = jsonResponse.toString() + "Error:" + e.getMessage();
            }
        } else {
            errorMessage = jsonResponse.toString();
        }
        Logger2.debug("YSDK MSGBOX", errorMessage);
        return false;
    }

    public String getRawJson() {
        return rawJson;
    }


    @Override
    public void onResponse(JsonResponse jsonResponse) {
        // Saved before ret is checked, so getRawJson returns the full response even for a non-zero
        // ret.
        rawJson = jsonResponse.toString();
        super.parseCommon(jsonResponse);
        if (ret == 0) {
            parseMsgData(jsonResponse);
        } else {
            Logger2.debug("YSDK MSGBOX", jsonResponse.toString());
        }
    }
}
