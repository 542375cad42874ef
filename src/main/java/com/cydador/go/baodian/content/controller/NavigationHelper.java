/*
 * Opens the section screen or the pay-result screen, or sends a login request to
 * ContactWithService and then opens the pay screen.
 */
package com.cydador.go.baodian.content.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cj.DeviceInfo;
import cj.NetworkUtil;

import com.cydador.go.baodian.content.ui.SectionActivity;
import com.cydador.go.baodian.network.ContactWithService;
import com.cydador.go.baodian.wxapi.WXPayEntryActivity;

public class NavigationHelper {

    public static void openSection(Context context) {
        Intent intent = new Intent(context, SectionActivity.class);
        context.startActivity(intent);
    }

    public static void openPayResult(Context context) {
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        context.startActivity(intent);
    }

    public static void loginAndPay(Context context, Fragment fragment) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }

        Intent intent = new Intent(context, ContactWithService.class);

        // No Messenger is attached here. Instead the Action extra names
        // PayReceiver.ACTION_IA_LOGIN, the action PayReceiver handles to store the login result.
        intent.putExtra("Action", PayReceiver.ACTION_IA_LOGIN);
        intent.putExtra("Cmd", "q用户登录IA");

        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = new DeviceInfo(context);
        bundle.putString("设备Id", deviceInfo.getDeviceId().toString());
        intent.putExtras(bundle);
        context.startService(intent);
        // The pay screen opens straight away, without waiting for the login reply. With no
        // network, neither the request nor the screen happens.
        fragment.startActivity(new Intent(context, WXPayEntryActivity.class));
    }
}
