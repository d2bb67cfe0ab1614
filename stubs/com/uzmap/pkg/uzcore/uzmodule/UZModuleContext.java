/*
 * Stand-in for the hybrid-app engine's context of one call from a page, which no registry serves:
 * the call's JSON arguments, and the page's callback, which is handed ret or err.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UZModuleContext {
    private final JSONObject args;
    private final Context context;
    private final BiConsumer<Object, Object> callback;

    /**
     * @param callback the page's callback, given (ret, err)
     */
    public UZModuleContext(String args, Context context, BiConsumer<Object, Object> callback) throws JSONException {
        this.args = new JSONObject(args);
        this.context = context;
        this.callback = callback;
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public String optString(String name, String fallback) {
        return args.optString(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return args.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return args.optJSONArray(name);
    }

    public Context getContext() {
        return context;
    }

    public void success(String json, boolean isLast, boolean delete) {
        try {
            callback.accept(new JSONTokener(json).nextValue(), null);
        } catch (JSONException e) {
            callback.accept(json, null);
        }
    }

    public void success(JSONObject ret, boolean delete) {
        callback.accept(ret, null);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.accept(ret, err);
    }
}
