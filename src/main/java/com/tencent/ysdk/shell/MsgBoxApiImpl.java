/*
 * Singleton message-box API that passes show and clear-cache calls to the module registered as
 * "msgBox" in ModuleManager. The module is looked up on first use and kept once found. Until a
 * MsgBoxModule is registered, each call looks again and does nothing. The version string is a
 * fixed constant.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * @function
 * <p>
 * MsgBoxApi实现
 */
public class MsgBoxApiImpl implements IMsgBoxApi {

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built object.
     */
    private static volatile MsgBoxApiImpl instance;

    private MsgBoxModule msgBoxModule = null;

    private MsgBoxApiImpl() {

    }

    public static MsgBoxApiImpl getInstance() {
        if (null == instance) {
            synchronized (MsgBoxApiImpl.class) {
                if (null == instance) {
                    instance = new MsgBoxApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The lookup repeats while nothing is cached, so a module registered later is still found; a
     * module of any other type is ignored.
     */
    private MsgBoxModule getMsgBoxModule() {
        if (msgBoxModule != null)
            return msgBoxModule;

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (null != moduleManager) {

            BaseModule module = moduleManager.getModule("msgBox");
            if (module instanceof MsgBoxModule) {
                msgBoxModule = (MsgBoxModule) module;
            }
        }

        return msgBoxModule;
    }

    /**
     * 清除消息盒子缓存
     */
    public void clearMsgBoxCache() {
        MsgBoxModule msgBoxModule = getMsgBoxModule();
        if (null != msgBoxModule) {
            msgBoxModule.clearCache();
        }
    }


    @Override
    public String getMsgBoxVersion() {
        return "YSDK_MSGBOX_1";
    }

    @Override
    public void showMsgBoxObj(MsgItem msgObj) {

        MsgBoxModule msgBoxModule = getMsgBoxModule();

        if (msgBoxModule != null) {
            msgBoxModule.showMsgItem(msgObj);
        }
    }

    @Override
    public void showMsgBoxObj(String msgmetas) {

        MsgBoxModule msgBoxModule = getMsgBoxModule();

        if (msgBoxModule != null) {
            msgBoxModule.showMsgMetas(msgmetas);
        }
    }

}
