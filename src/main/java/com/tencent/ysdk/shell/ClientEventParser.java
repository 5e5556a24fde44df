/*
 * Turns a client event JSON string into a Command, and skips events whose traceId was already seen
 * in this process. Null input, a repeated traceId and any parse failure all fall back to
 * CgLoginCommand.getInstance(). Otherwise the eventType and data strings go to
 * CgClientCommandFactory.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ClientEventParser {
    /**
     * Static and never cleared, so a traceId is remembered across parser instances for the life of
     * the process. Events without a traceId are never deduplicated.
     */
    private static final Set traceIds = new HashSet();

    public Command parseEvent(String event){

        if(event == null){
            return CgLoginCommand.getInstance();
        }

        try {
            JSONObject jsonRoot = new JSONObject(event);
            String eventType = jsonRoot.optString("eventType");
            String data = jsonRoot.optString("data");
            String traceId = jsonRoot.optString("traceId");
            if(!TextUtils.isEmpty(traceId) && traceIds.contains(traceId)){
                Logger2.info("YSDK_CG_LOGIN", "this command is executed:"+traceId);
                return CgLoginCommand.getInstance();
            }
            if(!TextUtils.isEmpty(traceId)){
                traceIds.add(traceId);
                Logger2.info("YSDK_CG_LOGIN", "add this command:"+traceId);
            }
            Command cmd = CgClientCommandFactory.createCommand(eventType, data);
            return cmd;
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "parse client event fail."+e.getMessage());
            return CgLoginCommand.getInstance();
        }
    }
}
