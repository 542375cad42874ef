/*
 * Warns that the update will use a lot of data and offers to open the system Wi-Fi settings.
 * UpdateDialog shows it when the device is not on Wi-Fi. Both buttons close the prompt, because
 * AlertDialog dismisses itself after any button set through the builder. The positive button also
 * opens the settings screen and doesn't wait for a result.
 */
package com.cydador.go.baodian.content.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class WifiSettingsDialog extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("发现新版本").setMessage("更新将耗费大量流量，建议在Wifi下更新！");
        builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fragment's own startActivity is used, so the fragment must still be attached
                // when the button is pressed.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

}
