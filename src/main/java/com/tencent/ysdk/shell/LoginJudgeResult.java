/*
 * Builds a login-judgement result from a server JSON object. It keeps the return code, the trace
 * id, and a list of SingleInstructionModel built from each entry of the "instructions" array.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginJudgeResult {

    /**
     * Stays -1 when the JSON is null or has no "ret" key; in that case every field keeps its
     * initial value.
     */
    public int ret = -1;
    public String traceId;
    /**
     * Null unless "instructions" is a non-empty array; an empty array leaves it null rather than
     * an empty list.
     */
    public List instructions;
    public LoginJudgeResult(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("ret")) {
            try {
                ret = jsonObject.optInt("ret");
                if (jsonObject.has("msg")) {
                    jsonObject.optString("msg");
                }
                if (jsonObject.has("traceId")) {
                    traceId = jsonObject.optString("traceId");
                }
                if (jsonObject.has("context")) {
                    jsonObject.optString("context");
                }
                if (jsonObject.has("instructions")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("instructions");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        instructions = new ArrayList<SingleInstructionModel>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SingleInstructionModel singleModel = new SingleInstructionModel(jsonArray.getJSONObject(i));
                            instructions.add(singleModel);
                        }
                    }
                }
            } catch (Throwable e) {
                // A failure part-way keeps whatever was set before it, e.g. ret and traceId plus
                // the instructions added before the bad entry.
                Logger.e("LoginJudgeModel parse json error");
            }
        }
    }
}
