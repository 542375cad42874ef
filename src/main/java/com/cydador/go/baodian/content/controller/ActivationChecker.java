/*
 * Decides whether the app counts as activated on this device by comparing a stored token with one
 * recomputed from the app_name string and a device id. Two stores are tried in turn: a legacy
 * "Active" preferences file, then the stage-lock file that LoginSync and PayReceiver rebuild after
 * a login.
 */
package com.cydador.go.baodian.content.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

import cj.Crypto;
import cj.DeviceIdInfo;
import cj.DeviceInfo;

import com.cydador.go.baodian.jichu.R;

public class ActivationChecker {
    private Context context;

    public ActivationChecker(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public boolean isActivated() {
        // The legacy check runs first, and the device check is reached only when it fails.
        return matchesLegacyKey() || matchesDeviceKey();
    }

    private boolean matchesDeviceKey() {
        // The app_name string is both the preference key and the plaintext prefix, so this check
        // passes only if a login stored a course whose name equals it.
        String key = context.getString(R.string.app_name);

        DeviceInfo deviceInfo = new DeviceInfo(context);
        // Base64.DEFAULT matches the encoding LoginSync and PayReceiver use when writing these
        // entries, so equal inputs give equal strings.
        String expected = Base64.encodeToString(
                Crypto.encrypt(key + deviceInfo.getDeviceId().toString()), Base64.DEFAULT);
        PreferenceHolder.PrefsProvider prefsProvider = new PreferenceHolder.PrefsProvider(context);
        SharedPreferences prefs = prefsProvider.getStageLockPrefs("");

        return prefs.getString(key, "").equals(expected);
    }

    private boolean matchesLegacyKey() {
        String key = context.getString(R.string.app_name);

        DeviceIdInfo idInfo = new DeviceIdInfo(context);
        // The legacy token is built from DeviceIdInfo and encoded with NO_WRAP, unlike the device
        // check.
        String expected = Base64.encodeToString(Crypto.encrypt(key + idInfo.getId()), Base64.NO_WRAP);
        PreferenceHolder.PrefsProvider prefsProvider = new PreferenceHolder.PrefsProvider(context);
        SharedPreferences prefs = prefsProvider.getActivePrefs("");
        return prefs.getString(key, "").equals(expected);
    }
}
