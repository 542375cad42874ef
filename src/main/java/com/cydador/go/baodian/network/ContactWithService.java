/*
 * Each Intent is handled on the IntentService worker thread, one at a time: onHandleIntent builds
 * the request text, post sends it over HTTP, MessageParser reads the reply, and the result fans
 * out to the caller's Messenger and to broadcasts. A reply whose parsed cmd is empty is replaced
 * by a failure reply built with RequestBuilder, so every receiver sees a command either way.
 */
package com.cydador.go.baodian.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import cj.MessageParser;
import util.RequestBuilder;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.struct.ParsedMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request per started Intent to the server (R.string.server_url) and hands the reply
 * back. The request is the "Xml" extra when "Cmd" is "Xml", else "Cmd" with the other String
 * extras as fields. The reply goes to the "Handler" Messenger as MSG_SUCCESS / MSG_FAILURE with
 * the ParsedMessage, and/or is broadcast with the "Action" extra, the raw reply in "Msg": locally
 * for the screens and to this package for the manifest's PayReceiver. A transport failure or an
 * unreadable reply becomes "{Cmd}失败" with an Error field.
 */
public class ContactWithService extends IntentService {
    /**
     * The what codes of messages sent to the Handler Messenger.
     */
    public static final int MSG_SUCCESS = 2007;
    public static final int MSG_FAILURE = 3007;

    public ContactWithService() {
        super("ContactWithService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // No extras reads as an empty bundle, so cmd falls back to "" instead of the lookups
        // failing.
        Bundle fields = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String cmd = fields.getString("Cmd", "");
        String action = fields.getString("Action");
        Messenger handler = fields.getParcelable("Handler");
        String request;
        if ("Xml".equals(cmd)) {
            request = fields.getString("Xml", "");
            // For raw XML the command is taken from the request itself, so a failure reply can
            // name it.
            cmd = MessageParser.getInstance().parse(request).cmd;
        } else {
            // The control extras are dropped so only the request's own fields reach
            // RequestBuilder.
            for (String key : new String[]{"Action", "Cmd", "Xml", "Handler"}) {
                fields.remove(key);
            }
            request = RequestBuilder.getInstance().build(cmd, fields, null, null);
        }

        String reply = post(request);
        ParsedMessage parsed = MessageParser.getInstance().parse(reply);
        // For example a failed "Login" becomes a reply with cmd "Login失败"; it is parsed again so
        // handler and broadcast see the same content.
        if (parsed.cmd.isEmpty()) {
            Bundle error = new Bundle();
            error.putString("Error", "网络连接失败，请检查网络后重试！");
            reply = RequestBuilder.getInstance().build(cmd + "失败", error, null, null);
            parsed = MessageParser.getInstance().parse(reply);
        }

        if (handler != null) {
            try {
                // Success is decided by the reply's cmd ending in "成功"; everything else, including
                // the built failure reply, is MSG_FAILURE.
                handler.send(Message.obtain(null, parsed.cmd.endsWith("成功") ? MSG_SUCCESS : MSG_FAILURE, parsed));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (action != null) {
            Intent result = new Intent(action).putExtra("Msg", reply);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            // The second send is a copy of the intent limited to this package, so receivers
            // outside the app never get the reply.
            sendBroadcast(new Intent(result).setPackage(getPackageName()));
        }
    }

    /** POSTs the request and returns the reply body, or null when the server can't be reached. */
    private String post(String request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getString(R.string.server_url)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, so it also ends in the null return.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
