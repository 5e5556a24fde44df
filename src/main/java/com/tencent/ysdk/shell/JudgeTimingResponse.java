/*
 * Parses the judge-timing reply on top of the base fields: the trace id and remaining time,
 * defaulting to "" and 0, and each instruction object wrapped in a SingleInstructionModel.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /hope/judgeTiming: the play time left and the instructions to carry out now.
 */
public class JudgeTimingResponse extends BaseResponse {
    private String traceId = "";
    private int remainingTime;
    private List<SingleInstructionModel> instructions = new ArrayList<>();

    @Override
    public void parseJson(JsonResponse json) {
        super.parseJson(json);
        traceId = json.optString("traceId", "");
        remainingTime = json.optInt("remainTime", 0);
        JSONArray array = json.optJSONArray("instructions");
        // A missing instructions array leaves the list empty, and entries that are not JSON
        // objects are skipped, so [{...}, 3, {...}] yields two models; each parseJson call appends
        // to the existing list rather than replacing it.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                instructions.add(new SingleInstructionModel(array.optJSONObject(i)));
            }
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public List<SingleInstructionModel> getInstructions() {
        return instructions;
    }
}
