package com.tencent.ysdk.shell;

/**
 * Reply of the sandbox pay info encode request: the offer id and Midas key to pay with.
 */
public class PayInfoEncodeResponse extends BaseResponse {
    /**
     * Both fields start empty, so an unparsed reply reads as "" rather than null.
     */
    public String offerId = "";
    public String midasKey = "";

    @Override
    public void parseJson(JsonResponse json) {
        super.parseJson(json);
        // The base fields are read first; a key that is absent leaves its field empty.
        offerId = json.optString("offerId", "");
        midasKey = json.optString("midasKey", "");
    }
}
