/*
 * Builds the small JSON strings that go into neo_log entries: a url paired with its posted body,
 * or a numeric code paired with a message. If JSONObject.put throws, each method gives the literal
 * {} instead.
 */
package com.fenlevo.neosdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class NeoUtils {

    /** What was posted: its address and its body, as one JSON object. */
    public static String getPostData(String url, String data) {
        try {
            return new JSONObject().put("url", url).put("data", data).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** An error as {"code":…,"msg":…}. */
    public static String getErrorMsg(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
