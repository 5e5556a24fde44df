package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Answer of a user info query: result codes, the platform asked and the persons found
 * (info_type 1: the user's own info).
 */
public class UserRelationRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    public int info_type = 0;
    /**
     * Starts empty, not null, so an answer with no persons can still be iterated.
     */
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    @Override
    public String toString() {
        // Persons print through PersonInfo.toString, one after another.
        return "ret: " + ret + ", flag: " + flag + ", msg: " + msg + ", platform: " + platform
                + ", info_type: " + info_type + ", persons: " + persons;
    }
}
