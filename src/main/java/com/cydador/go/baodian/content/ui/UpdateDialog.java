/*
 * Offers an app update described by the UpdateInfo from newInstance, and downloads it with
 * FileDownloadTask into the external storage root when the user agrees. onCreateDialog builds the
 * AlertDialog with no positive listener and, for a forced update, disables the negative button
 * once the dialog is shown. onStart then attaches the real click handler to the positive button.
 * Without mounted storage it shows a toast and closes, also finishing the activity when the update
 * is forced. Off Wi-Fi, it opens WifiSettingsDialog on top instead of downloading.
 */
package com.cydador.go.baodian.content.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import common.FileDownloadTask;
import cj.NetworkUtil;

import com.cydador.go.baodian.model.struct.UpdateInfo;

public class UpdateDialog extends DialogFragment
{
    public static UpdateDialog newInstance(UpdateInfo updateInfo)
    {
        UpdateDialog fragment = new UpdateDialog();
        Bundle args = new Bundle();
        args.putParcelable("UpdateInfo", updateInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Back presses and outside taps don't close it, so only the buttons decide.
        setCancelable(false);

        final UpdateInfo info = getArguments().getParcelable("UpdateInfo");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("发现新版本").setMessage(info.getMessage());
        // A builder listener would let AlertDialog close after every press. A View listener set in
        // onStart keeps the dialog open when the Wi-Fi prompt is shown instead.
        builder.setPositiveButton("立即升级", null); // 点击事件在 onStart() 中设置
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The negative button is disabled when the dialog is shown, where it can be reached from
        // the dialog. This removes the only way out besides upgrading.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 如果是强制更新，禁用“下次再说”按钮
                if (info.isForceUpdate()) {
                    AlertDialog alert = (AlertDialog) dialog;
                    Button btn = alert.getButton(Dialog.BUTTON_NEGATIVE);
                    btn.setEnabled(false);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        final UpdateInfo info = getArguments().getParcelable("UpdateInfo");

        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment isn't shown as a dialog. In that case the
        // positive button never gets a handler.
        if (dialog != null) {
            Button yes = dialog.getButton(Dialog.BUTTON_POSITIVE);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 判断SD卡是否可用
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Toast toast = Toast.makeText(getActivity(),
                                "更新失败，SD卡不存在或存储空间不足，请检查存储空间!",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // 取消更新
                        dismiss();

                        // For a forced update, the user can't go on without it, so the host
                        // activity is closed too.
                        if (info.isForceUpdate()) {
                            getActivity().finish();
                        }
                        return;
                    }

                    if (NetworkUtil.isWifiConnected(getActivity())) {
                        String path = Environment
                                .getExternalStorageDirectory().getAbsolutePath();
                        FileDownloadTask task = new FileDownloadTask(getActivity(),
                                info.isForceUpdate());
                        // The task gets two parameters: the download URL first, then the target
                        // directory.
                        task.execute(info.getDownloadUrl(), path);

                        // 关闭对话框
                        dismiss();
                    }
                    else {
                        // The Wi-Fi prompt opens above this dialog, which stays open, so the user
                        // can come back and press upgrade again.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        WifiSettingsDialog wifiDialog = new WifiSettingsDialog();
                        wifiDialog.show(transaction, "ToWifi");
                    }
                }
            });
        }
    }
}
