package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * One play-time instruction handed to the game: its type (1 tip, 2 tip with countdown, 3 forced
 * logout as the code treats them), rule family ("xg_smrz": real-name registration), the text to
 * show and an optional page url; traceId and rule name identify it in reports.
 */
public class AntiAddictRet {
    /**
     * ret, flag and msg are not taken from the instruction; they stay 0, 0 and "" unless set
     * elsewhere.
     */
    public int ret = 0;
    public int flag = 0;
    public String msg = "";
    public int type = 0;
    public String ruleFamily = "";
    public String title = "";
    public String content = "";
    public String url = "";

    private String traceId = "";
    private String traceRuleName = "";

    public AntiAddictRet() {
    }

    public AntiAddictRet(SingleInstructionModel model, String traceId) {
        // A null traceId becomes "". A null model leaves type 0 and the texts empty.
        this.traceId = traceId == null ? "" : traceId;
        if (model != null) {
            type = model.type;
            ruleFamily = model.ruleFamily;
            title = model.title;
            content = model.content;
            url = model.url;
            // The rule name is kept private, for reports only.
            traceRuleName = model.ruleName;
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTraceRuleName() {
        return traceRuleName;
    }

    @Override
    public String toString() {
        // Both trace fields are included, so a printed instruction can be matched to its reports.
        return "ret: " + ret + ", flag: " + flag + ", msg: " + msg + ", type: " + type + ", ruleFamily: "
                + ruleFamily + ", title: " + title + ", content: " + content + ", url: " + url + ", traceId: "
                + traceId + ", ruleName: " + traceRuleName;
    }
}
