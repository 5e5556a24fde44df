package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply body as a JSON object; the response parsers read it with the JSONObject getters.
 */
public class JsonResponse extends JSONObject {

    public JsonResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * Copies through the JSON text, so later changes to source are not seen.
     */
    public JsonResponse(JSONObject source) throws JSONException {
        super(source.toString());
    }
}
