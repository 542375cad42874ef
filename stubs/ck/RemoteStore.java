package ck;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.storage.ResultCallback;

/**
 * Stand-in for the online settings store (per-channel settings fetched from a server). The settings
 * are kept in memory for this process; a key that was never set gives the caller's default.
 */
public class RemoteStore {
    private static RemoteStore instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized RemoteStore getInstance(Context context) {
        if (instance == null) instance = new RemoteStore();
        return instance;
    }

    public synchronized void setValue(String key, String value, String channel) {
        values.put(channel + "/" + key, value);
    }

    public synchronized String getValue(String key, String defaultValue, String channel) {
        String v = values.get(channel + "/" + key);
        return v != null ? v : defaultValue;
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
