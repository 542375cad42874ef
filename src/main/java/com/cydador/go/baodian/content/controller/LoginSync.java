/*
 * Requests a login from ContactWithService and uses the reply to rebuild the stage-lock
 * preferences, which record the courses usable on this device. startLogin sends the request with a
 * Messenger that wraps this object's handler, so the service answers by message. IncomingHandler
 * then either clears and rewrites the stage-lock file or shows an error toast. When no network is
 * available, nothing happens.
 */
package com.cydador.go.baodian.content.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cj.Crypto;
import cj.DeviceInfo;
import cj.NetworkUtil;

import com.cydador.go.baodian.model.struct.ParsedMessage;
import com.cydador.go.baodian.network.ContactWithService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public final class LoginSync {
    private PreferenceHolder prefs;
    private Context context;
    /**
     * Built together with the object, so every reply for this instance runs on the looper of the
     * thread that constructed LoginSync.
     */
    private final Handler handler = new IncomingHandler(this);

    public LoginSync(Context context, PreferenceHolder prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public void startLogin() {
        // Without a network the request is dropped silently, and the handler never receives a
        // message.
        if (!NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
            return;
        }

        Intent intent = new Intent(context, ContactWithService.class);

        intent.putExtra("Cmd", "q用户登录IA");

        // This is the reply channel: the service can send Message objects back to IncomingHandler
        // through this Messenger.
        Messenger replyTo = new Messenger(handler);
        intent.putExtra("Handler", replyTo);

        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = new DeviceInfo(context);
        bundle.putString("设备Id", deviceInfo.getDeviceId().toString());
        intent.putExtras(bundle);
        context.startService(intent);
    }

    static
    class IncomingHandler extends Handler {
        /**
         * The reference is weak so that a queued reply does not keep a finished LoginSync and its
         * Context alive. Replies that arrive after collection are dropped at the null check.
         */
        WeakReference<LoginSync> ownerRef;

        IncomingHandler(LoginSync obj) {
            ownerRef = new WeakReference<>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginSync obj = ownerRef.get();
            if (obj == null) {
                return;
            }
            // Every handled reply is expected to carry a ParsedMessage in obj.
            ParsedMessage parsed = (ParsedMessage) msg.obj;
            String reason;
            switch (msg.what) {
                case 2007:
                    SharedPreferences stageLock = new PreferenceHolder.PrefsProvider(obj.context).getStageLockPrefs("");
                    SharedPreferences.Editor stageLockEditor = stageLock.edit();

                    // clear() on an Editor takes effect before the puts when the edit is applied.
                    // Courses missing from this reply therefore lose their entry, and listed ones
                    // are written fresh.
                    stageLockEditor.clear();

                    for (Map arrayItem : (List<Map>) parsed.getList("l课程")) {
                        String stageName = (String) arrayItem.get("Name");

                        // Entries whose Name is null or empty are skipped rather than stored.
                        if (TextUtils.isEmpty(stageName)) {
                            continue;
                        }

                        DeviceInfo deviceInfo = new DeviceInfo(obj.context);
                        // The token is the Base64 of Crypto.encrypt(name + device id), the same
                        // form ActivationChecker recomputes for its key.
                        stageLockEditor.putString(stageName, Base64.encodeToString(
                                Crypto.encrypt(stageName + deviceInfo.getDeviceId().toString()), Base64.DEFAULT
                        ));
                    }
                    // apply() writes to disk asynchronously, while the in-memory preferences
                    // change at once.
                    stageLockEditor.apply();
                    break;
                case 3007:
                    reason = parsed.getString("Error");
                    Toast.makeText(obj.context, reason, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
