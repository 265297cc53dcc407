// Local stand-in for the private com.utility library (not served by any registry);
// written from this project's call: parserObject(String json, Class) via Gson.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    /** Parses json into an instance of clazz; null when the text is null or cannot be parsed. */
    public static <T> T parserObject(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
