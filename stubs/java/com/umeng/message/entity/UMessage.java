// Stand-in for the Umeng push SDK as the app calls it (com.umeng.message; the served 6.0.1 lacks these members): a push message, read from its JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

/** The JSON holds display_type, and a body with title, text, ticker and the app's own custom part. */
public class UMessage {
    private final JSONObject mRaw;
    public String display_type;
    public String title;
    public String text;
    public String ticker;

    public UMessage(JSONObject raw) {
        mRaw = raw;
        display_type = raw.optString("display_type");
        JSONObject body = raw.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            ticker = body.optString("ticker");
        }
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
