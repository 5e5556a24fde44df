/*
 * Holds one message-box message as a plain serializable bean: each server field has a getter and
 * setter, and the nested MsgAction carries the close action. Serialization keeps every field
 * except the bubble command, which is transient, so a stored and restored item comes back without
 * one. cloneSelf gives a copy whose MsgAction can be changed without touching the original, while
 * both still point at the same bubble command. printMsgItemMap and toString build text from maps
 * and items.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import java.util.Iterator;
import java.util.Map;

/**
 * One message of the message box as the server sends it (message_type 1 pop view, 2 tips bar,
 * 3 toast, 4 web page), with what to do after it is closed and the bubble its icon shows.
 */
public class MsgItem implements java.io.Serializable {
    /**
     * Strings start empty and numbers at zero, so a new item returns no null from these getters;
     * the setters store whatever they are given, null included.
     */
    private String bgPicUrl = "";
    private String h5Url = "";
    private String messageId = "";
    private int messageType = 0;
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    private int showDelaySec = 0;
    private long showAfterSec = 0;
    private int showFrequency = 0;
    private long endTime = 0;
    private int showType = 0;
    private String text = "";
    private String title = "";
    private String bussinessId = "";
    private long duration = 0;
    private boolean autoDismiss = false;
    /**
     * Scene id defaults to "-1", not to the empty string the other text fields use.
     */
    private String sceneId = "-1";
    /**
     * Null until setMsgAction is called, so readers of getMsgAction must allow for null.
     */
    private MsgAction msgAction;
    // not kept when the item is stored
    private transient IBubbleCommand bubbleCommand;

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public int getShowDelaySec() {
        return showDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public long getShowAfterSec() {
        return showAfterSec;
    }

    public void setShowAfterSec(long showAfterSec) {
        this.showAfterSec = showAfterSec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    /**
     * Null on a deserialized item even if one was set before storing, because the field is
     * transient.
     */
    public IBubbleCommand getBubbleCommand() {
        return bubbleCommand;
    }

    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        this.bubbleCommand = bubbleCommand;
    }

    /**
     * A copy of this message (with a copy of its close action) that can be given its own bubble
     * command.
     */
    public MsgItem cloneSelf() {
        // Fields are copied one by one, so a field added to the class must also be added here or
        // the copy will keep its default.
        MsgItem item = new MsgItem();
        item.bgPicUrl = bgPicUrl;
        item.h5Url = h5Url;
        item.messageId = messageId;
        item.messageType = messageType;
        item.pushButtonText = pushButtonText;
        item.pushButtonUrl = pushButtonUrl;
        item.showDelaySec = showDelaySec;
        item.showAfterSec = showAfterSec;
        item.showFrequency = showFrequency;
        item.endTime = endTime;
        item.showType = showType;
        item.text = text;
        item.title = title;
        item.bussinessId = bussinessId;
        item.duration = duration;
        item.autoDismiss = autoDismiss;
        item.sceneId = sceneId;
        // A null action stays null in the copy; otherwise a new MsgAction is built, so setting the
        // copy's action type or text leaves this item's action unchanged.
        if (msgAction != null) {
            MsgAction action = new MsgAction();
            action.setActionType(msgAction.getActionType());
            action.setText(msgAction.getText());
            item.msgAction = action;
        }
        // The bubble command is the same object, not a copy; the copy gets its own only when
        // setBubbleCommand is called on it.
        item.bubbleCommand = bubbleCommand;
        return item;
    }

    /** One line per message: its key and message. */
    public static String printMsgItemMap(Map map) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty string, as does an empty one.
        if (map == null) {
            return "";
        }
        // Lines come out in the map's own iteration order, and each value is printed through its
        // toString.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            // The raw map forces the cast to Map.Entry; keys and values may be of any type, and a
            // null key or value prints as "null".
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Only some fields are printed: the push button, timing, duration, show type, auto-dismiss
        // flag and action are left out.
        return "messageId: " + messageId + ", messageType: " + messageType + ", title: " + title + ", text: " + text
                + ", h5Url: " + h5Url + ", bgPicUrl: " + bgPicUrl + ", sceneId: " + sceneId + ", bussinessId: "
                + bussinessId + ", showFrequency: " + showFrequency + ", endTime: " + endTime;
    }

    /**
     * What to do after the message is closed: its type (0 nothing) and text.
     */
    public static class MsgAction implements java.io.Serializable {
        private int actionType = 0;
        private String text = "";

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
