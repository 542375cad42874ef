/*
 * Looks up a stored UUID first and derives one only when none is stored, which normally means only
 * on the first call.
 */
package cj;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device id sent as 设备Id and bound into the course keys. It is derived from ANDROID_ID
 * (a random one where there is none) and kept in its own preferences file, so it stays the same
 * across runs.
 */
public class DeviceInfo {
    private static final String PREFS = "device";
    private static final String KEY = "device_id";

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public UUID getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        if (stored != null) {
            // A stored value that is not a UUID makes fromString throw.
            return UUID.fromString(stored);
        }
        String androidId = new DeviceIdInfo(context).getId();
        // A name-based UUID, so the same ANDROID_ID always yields the same id, even after the
        // preferences are cleared.
        UUID id = androidId.isEmpty() ? UUID.randomUUID()
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
        // commit writes synchronously, so the id is saved before it is returned.
        prefs.edit().putString(KEY, id.toString()).commit();
        return id;
    }
}
