package ck;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.storage.ResultCallback;

/**
 * Stand-in for the online settings store (per-channel settings fetched from a server). There is
 * no such server here, so no setting is ever fetched: every key gives the caller's default.
 */
public class RemoteStore {
    private static final RemoteStore INSTANCE = new RemoteStore();

    public static RemoteStore getInstance(Context context) {
        return INSTANCE;
    }

    public String getValue(String key, String defaultValue, String channel) {
        return defaultValue;
    }

    /**
     * Answers with status 0 and {"key": value}, or status -1 if the answer cannot be built.
     */
    public void requestValue(String key, String defaultValue, String channel, ResultCallback callback) {
        try {
            callback.onResult(0, new JSONObject().put(key, getValue(key, defaultValue, channel)).toString());
        } catch (JSONException e) {
            callback.onResult(-1, null);
        }
    }
}
