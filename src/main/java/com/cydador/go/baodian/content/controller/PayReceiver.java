/*
 * Broadcast receiver that takes the login reply as a "Msg" string and parses it with
 * MessageParser. On the success command it rebuilds the stage-lock preferences in the same form
 * LoginSync uses, and on the failure command it shows the Error text. Any other action or command
 * is ignored.
 */
package com.cydador.go.baodian.content.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cj.Crypto;
import cj.DeviceInfo;
import cj.MessageParser;

import com.cydador.go.baodian.model.struct.ParsedMessage;

import java.util.List;
import java.util.Map;

public class PayReceiver extends BroadcastReceiver {
    /**
     * The action that NavigationHelper.loginAndPay puts into its request intent.
     */
    public static final String ACTION_IA_LOGIN = "com.cydador.go.msg.ia";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_IA_LOGIN)) {
            final String message = intent.getStringExtra("Msg");
            ParsedMessage parsed = MessageParser.getInstance().parse(message);

            if (parsed.cmd.equals("q用户登录IA成功")) {
                PreferenceHolder.PrefsProvider prefsProvider = new PreferenceHolder
                        .PrefsProvider(context);
                SharedPreferences stageLock = prefsProvider.getStageLockPrefs("");
                SharedPreferences.Editor stageLockEditor = stageLock.edit();

                // Clearing first makes the stored course set match this reply exactly, since
                // clear() takes effect before the puts in the same editor.
                stageLockEditor.clear();

                for (Map arrayItem : (List<Map>) parsed.getList("l课程")) {
                    String stageName = (String) arrayItem.get("Name");

                    // Courses without a name get no entry.
                    if (TextUtils.isEmpty(stageName)) {
                        continue;
                    }

                    DeviceInfo deviceInfo = new DeviceInfo(context);
                    // Each entry is stored under the course name as the Base64.DEFAULT form of
                    // Crypto.encrypt(name + device id), which ActivationChecker later recomputes.
                    stageLockEditor.putString(stageName, Base64.encodeToString(
                            Crypto.encrypt(stageName + deviceInfo.getDeviceId().toString()), Base64.DEFAULT
                    ));
                }
                // apply() persists asynchronously, while readers see the new entries immediately.
                stageLockEditor.apply();
            } else if (parsed.cmd.equals("q用户登录IA失败")) {
                String error = parsed.getString("Error");

                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
