package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One play-time instruction as the server sends it in "instructions": type, ruleFamily,
 * ruleName, title, content and url. Missing fields are empty (type 0).
 */
public class SingleInstructionModel {
    public int type = 0;
    public String ruleFamily = "";
    public String ruleName = "";
    public String title = "";
    public String content = "";
    public String url = "";

    /**
     * A null json leaves every field at its default.
     */
    public SingleInstructionModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric "type", and optString gives "" for a missing
        // field.
        type = json.optInt("type");
        ruleFamily = json.optString("ruleFamily");
        ruleName = json.optString("ruleName");
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
    }
}
