/*
 * Carries a wake-up's result as public fields and prints all of them, ext_info included, in one
 * line through toString.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.KVPair;

import java.util.Vector;

/**
 * What a wake-up from QQ or WeChat carried: the platform, its user and the extras.
 */
public class WakeupRet {
    /**
     * ret starts at 1 and flag at -1, so an untouched result does not read as 0.
     */
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    /**
     * Starts as an empty Vector, never null unless reassigned.
     */
    public Vector<KVPair> ext_info = new Vector<KVPair>();

    @Override
    public String toString() {
        return "ret: " + ret + ", flag: " + flag + ", msg: " + msg + ", platform: " + platform + ", open_id: "
                + open_id + ", media_tag_name: " + media_tag_name + ", message_ext: " + message_ext
                + ", country: " + country + ", lang: " + lang + ", ext_info: " + ext_info;
    }
}
