/*
 * Shows a progress dialog that can't be cancelled while it asks ContactWithService to confirm
 * payment for the trade number given to newInstance, and closes on the server's answer or after a
 * timeout. onCreateDialog arms a 20-second timeout and onActivityCreated schedules the first send.
 * Both runnables go through the one Handler, so each path can cancel the other. Replies arrive as
 * local broadcasts with ACTION_PAY_REPLY, which mReceiver hears only between onResume and onPause.
 * A success reply sends a follow-up request and closes the dialog, while a failure reply resends
 * until the retry budget runs out.
 */
package com.cydador.go.baodian.content.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cj.MessageParser;
import cj.DeviceInfo;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.struct.ParsedMessage;
import com.cydador.go.baodian.network.ContactWithService;

public class PayConfirmDialog extends DialogFragment
{
    public static final String TAG = "ReplyDialog";
    public static final String ACTION_PAY_REPLY = "com.cydador.go.msg.pay.reply";

    /**
     * This is the number of failure replies allowed to trigger a resend. With 2, the
     * post-decrement test passes on the first failure (2>0) and the second (1>0) and fails on the
     * third (0>0), so at most three sends go out before the dialog closes.
     */
    private int mRetryCount = 2; // 重试次数

    private Handler mHandler = new Handler();

    public static PayConfirmDialog newInstance(String tradeNo)
    {
        PayConfirmDialog fragment = new PayConfirmDialog();
        Bundle args = new Bundle();
        args.putString("TradeNo", tradeNo);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        setCancelable(false); // 设置为不可取消，由定时器触发关闭动作
        // The 20-second limit starts before any send is scheduled. Only the success branch and the
        // final-failure branch remove it, so in every other case the timeout closes the dialog.
        mHandler.postDelayed(mTimeoutRunnable, 20000);
        return ProgressDialog.show(getContext(), getString(R.string.app_tip),
                getString(R.string.synchronization));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The first request goes out 3 seconds after the activity is created, not at once. Every
        // later send comes from a failure reply calling scheduleRetry again.
        scheduleRetry();
    }

    private void scheduleRetry()
    {
        // 3秒重发一遍
        mHandler.postDelayed(mRetryRunnable, 3000);
    }

    /**
     * Cancels any pending resend so no request goes out after the dialog is gone. State loss is
     * allowed because this can fire after the host has saved its state.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 取消重发器
            mHandler.removeCallbacks(mRetryRunnable);

            Toast.makeText(getActivity(), "通信超时，请重试！", Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }
    };

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Each send carries ACTION_PAY_REPLY as its Action, the same action mReceiver filters
            // on. If there is no arguments bundle, the trade number is sent as an empty string.
            Intent intent = new Intent(getActivity(), ContactWithService.class);
            intent.putExtra("Action", ACTION_PAY_REPLY);
            intent.putExtra("Cmd", "q确认支付MP");
            intent.putExtra("设备Id", new DeviceInfo(getActivity()).getDeviceId().toString());
            intent.putExtra("订单号", getArguments() == null ? "" : getArguments().getString("TradeNo", ""));
            getActivity().startService(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(ACTION_PAY_REPLY));
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, replies are not received. A reply that arrives then is lost, and only the
        // timeout will close the dialog.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Msg");
            // The command in the parsed reply picks the branch. A command that matches neither
            // branch is ignored, and the timeout stays armed.
            ParsedMessage parsedMessage = MessageParser.getInstance().parse(message);
            if (parsedMessage.cmd.equals("q确认支付MP成功")) {
                // On success, a second service request with its own action, command and the device
                // id is sent before the toast and dismiss.
                Intent updateIA = new Intent(context, ContactWithService.class);
                updateIA.putExtra("Action", "com.cydador.go.msg.ia");
                updateIA.putExtra("Cmd", "q用户登录IA");

                Bundle extras = new Bundle();
                extras.putString("设备Id", new DeviceInfo(context).getDeviceId().toString());
                updateIA.putExtras(extras);
                context.startService(updateIA);

                Toast.makeText(context, "支付确认成功!", Toast.LENGTH_SHORT).show();

                // 取消注册的定时器
                mHandler.removeCallbacks(mTimeoutRunnable);
                dismiss();
            }
            else if (parsedMessage.cmd.equals("q确认支付MP失败")) {
                // This call both tests and spends one retry. The next send is again 3 seconds
                // away, and the 20-second timeout keeps running across retries.
                if (mRetryCount-- > 0) {
                    scheduleRetry();
                } else {
                    Toast.makeText(context, "支付确认失败，服务器忙或数据异常，请联系客服！\n客服热线：010-55550123\n客服QQ： 123456789\n详细联系方式请查看“关于”", Toast.LENGTH_LONG).show();

                    // 取消注册的定时器
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    dismiss();
                }
            }
        }
    };
}
