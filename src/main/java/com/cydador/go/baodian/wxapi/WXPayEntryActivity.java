/*
 * Purchase screen that orders through a background service and pays with the Alipay SDK. Tapping
 * the Alipay radio button checks activation and any saved trade number, then starts QueryTask and
 * sends an order request to ContactWithService. Replies are received as local broadcasts with
 * ACTION_PAY, only while the activity is resumed. A success reply starts PayTask on a new thread,
 * whose result is posted to PayResultHandler on the main thread. On a paid or pending result the
 * trade number is saved and a confirmation dialog is shown, deferred to onPostResume if state is
 * already saved.
 */
package com.cydador.go.baodian.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import task.QueryTask;
import cj.DeviceInfo;
import cj.MessageParser;
import cj.NetworkUtil;
import util.RequestBuilder;

import com.alipay.sdk.app.PayTask;
import com.cydador.go.baodian.content.controller.ActivationChecker;
import com.cydador.go.baodian.content.controller.PreferenceHolder;
import com.cydador.go.baodian.content.ui.PayConfirmDialog;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.struct.ParsedMessage;
import com.cydador.go.baodian.network.ContactWithService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXPayEntryActivity extends FragmentActivity implements View.OnClickListener {


    private static final String TAG = "MicroMsg.WXPayEntryActi";
    /**
     * Sent as the "Action" extra of the order request and used as the IntentFilter action for
     * payReceiver.
     */
    public static final String ACTION_PAY = "com.cydador.go.msg.pay";
    /**
     * Started together with the order request and cancelled as soon as any order reply reaches
     * payReceiver.
     */
    private QueryTask queryTask;

    /**
     * Holds a dialog built while state was saved until onPostResume shows it; null when nothing is
     * pending.
     */
    private PayConfirmDialog replyDialog;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to that looper
     * and results sent from the pay thread run on the UI thread.
     */
    private Handler handler = new PayResultHandler(this);

    /**
     * Message codes for PayResultHandler: MSG_PAY_RESULT carries the raw pay result string,
     * MSG_CHECK_RESULT a Boolean.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    static class PayResultHandler extends Handler {

        WeakReference<WXPayEntryActivity> activityRef;

        PayResultHandler(WXPayEntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            WXPayEntryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }


            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // 解析支付宝返回的支付结果
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();

                    Log.v("", (String) msg.obj);
                    String tradeNo = "";
                    if (resultInfo != null && resultInfo.contains("out_trade_no=\"")) {
                        // 取出 out_trade_no="..." 中的订单号
                        int begin = resultInfo.indexOf("out_trade_no=\"");
                        // Skips past the marker to the first character of the number. Example: a
                        // result containing out_trade_no="123" gives tradeNo "123". Without the
                        // closing quote tradeNo stays empty.
                        begin += "out_trade_no=\"".length();
                        int end = resultInfo.indexOf("\"", begin);
                        if (end != -1) tradeNo = resultInfo.substring(begin, end);
                    }


                    // Only "9000" and "8000" save the trade number and show the dialog; any other
                    // status, null included, only shows the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity,
                                "支付成功",
                                Toast.LENGTH_SHORT).show();
                        activity.showReplyDialog(tradeNo);
                        // Saved even when empty; showReplyDialog ignores an empty number, while
                        // onClick treats any saved "tradeNo" key as already bought.
                        activity.saveTradeNo(tradeNo);


                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                            activity.showReplyDialog(tradeNo);
                            activity.saveTradeNo(tradeNo);
                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(activity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case MSG_CHECK_RESULT:
                    // msg.obj must be a Boolean: true shows "exists", false "does not exist",
                    // centred on screen.
                    Toast toast = Toast.makeText(activity, "检查结果为：" + ((Boolean) msg.obj ? "已存在" : "不存在"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Writes the "tradeNo" key that onClick checks to refuse a second order; apply writes to disk
     * in the background.
     */
    private void saveTradeNo(String tradeNo) {
        PreferenceHolder preferenceHolder = new PreferenceHolder(this);
        preferenceHolder.prefs.getSharedPreferences("").edit().putString("tradeNo", tradeNo).apply();
    }

    /**
     * Shows the dialog at once unless state is saved; then onPostResume shows it, so the fragment
     * transaction isn't committed after state is saved, which would throw IllegalStateException.
     */
    private void showReplyDialog(String info) {

        // No dialog without a trade number.
        if (info == null || info.length() == 0) {
            return;
        }

        // Offline, only the warning toast appears and no dialog is queued, so nothing is shown on
        // resume either.
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(this, "数据可能与服务器未同步，建议重新登录！", Toast.LENGTH_LONG).show();

            return;
        }
        replyDialog = PayConfirmDialog.newInstance(info);
        if (!getSupportFragmentManager().isStateSaved()) {
            replyDialog.show(getSupportFragmentManager(), "ReplyDialog");
            // Cleared after showing so onPostResume does not show the same dialog again.
            replyDialog = null;
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (replyDialog != null) {
            replyDialog.show(getSupportFragmentManager(), "ReplyDialog");
            replyDialog = null;
        }
    }


    /**
     * Runs PayTask.pay on a new thread because it blocks until the payment flow ends, then posts
     * its result string as MSG_PAY_RESULT.
     */
    public void startPay(final String orderInfo) {

        Log.v("payInfo", orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Shows the Alipay SDK version string in a toast.
     */
    public void showSdkVersion() {
        PayTask task = new PayTask(this);
        String version = task.getVersion();

        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pay);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("购买");

        ImageView closeView = (ImageView) findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView description = (TextView) findViewById(R.id.description);
        // Puts the price string, coloured red by a font tag, into the format argument of
        // buy_string and renders the result as HTML.
        description.setText(Html.fromHtml(getString(R.string.buy_string, "<font color=#EE0000>" + getString(R.string.price) + "</font>")));

        RadioButton rdo = (RadioButton) findViewById(R.id.alipay);
        // Only this radio button routes to onClick; the close icon has its own listener that
        // finishes the activity.
        rdo.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        // The cast holds because the Alipay radio button is the only view registered with this
        // listener.
        boolean isChecked = ((RadioButton) view).isChecked();

        ActivationChecker checker = new ActivationChecker(this);
        if (checker.isActivated()) {
            Toast.makeText(this, R.string.already_bought, Toast.LENGTH_SHORT).show();
            return;
        }

        PreferenceHolder preferenceHolder = new PreferenceHolder(this);
        SharedPreferences prefs = preferenceHolder.prefs.getSharedPreferences("");

        if (prefs.contains("tradeNo")) {
            Toast.makeText(this, "您已购买，等待服务器同步数据!", Toast.LENGTH_SHORT).show();
            // Shows the confirmation for the saved number instead of placing a new order.
            showReplyDialog(prefs.getString("tradeNo", ""));
            return;
        }

        // The order always holds one item: the app name with quantity "1".
        Map<String, String> orderItem = new HashMap<>();
        orderItem.put("Name", getString(R.string.app_name));
        orderItem.put("数量", "1");


        List<Map<String, String>> orderList = new ArrayList<>();
        orderList.add(orderItem);

        switch (view.getId()) {
            case R.id.alipay:
                if (isChecked) {

                    // Offline, the tap does nothing further and shows no message.
                    if (NetworkUtil.isConnected(getApplicationContext())) {
                        queryTask = new QueryTask(this);
                        queryTask.execute();

                        sendPayOrder("支付宝", orderList);
                    }
                }
                break;
        }
    }

    /**
     * Builds an XML request holding the device id, payment type and item list, and starts
     * ContactWithService with it in the "Xml" extra and ACTION_PAY as its "Action".
     */
    private void sendPayOrder(String payType, List<Map<String, String>> orderList) {
        Intent intent = new Intent(this, ContactWithService.class);
        intent.putExtra("Action", ACTION_PAY);
        intent.putExtra("Cmd", "Xml");

        Bundle body = new Bundle();
        DeviceInfo info = new DeviceInfo(this);

        body.putString("设备Id", info.getDeviceId().toString());
        body.putString("支付方式", payType);
        body.putString("Is不允许重复购买", "T");

        String message = RequestBuilder.getInstance().build("q获取订单MP", body, "l商品列表", orderList);
        intent.putExtra("Xml", message);
        startService(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // launch intent.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; both calls must stay in these callbacks so the
        // receiver is never left registered after the activity leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter(ACTION_PAY));
    }

    /**
     * Handles one order reply: cancels QueryTask, parses the "Msg" extra, and starts payment when
     * a success reply carries order info.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (queryTask != null) {
                queryTask.cancel(true);
            }

            String msg = intent.getStringExtra("Msg");
            ParsedMessage parsed = MessageParser.getInstance().parse(msg);
            if (parsed.cmd.equals("q获取订单MP成功")) {
                String payInfo = parsed.getString("订单信息");
                if (payInfo != null && payInfo.length() != 0) {
                    // Order info starting with "<xml>" ends handling here without starting payment
                    // or showing a message.
                    if (payInfo.startsWith("<xml>")) {
                        return;
                    }
                    startPay(payInfo);
                    return;
                }
            }

            // Reached for a success reply with missing or empty order info, or for any other
            // command; Type "already bought" gets a hint to re-enter, everything else shows the
            // Error field.
            if (parsed.cmd.equals("q获取订单MP成功")
                    && parsed.getString("Type").equals("商品已购买")) {
                Toast.makeText(context, "您已购买过此商品，请退出重新进入以更新数据！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, parsed.getString("Error"), Toast.LENGTH_LONG).show();
            }
        }
    };


}
