/*
 * Queries ANDROID_ID through the context's content resolver on every call and maps a missing value
 * to an empty string.
 */
package cj;

import android.content.Context;
import android.provider.Settings;

/** The older device id, the ANDROID_ID, or "" where the device has none. */
public class DeviceIdInfo {
    private final Context context;

    public DeviceIdInfo(Context context) {
        this.context = context;
    }

    public String getId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
