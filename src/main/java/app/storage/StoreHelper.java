/*
 * Static helpers that read a setting from RemoteStore, always qualified by the app's channel from
 * ChannelHelper. getSetting returns the value directly, while loadSetting hands the result to a
 * ResultCallback instead.
 */
package app.storage;

import android.content.Context;

import ck.RemoteStore;

import cn.ChannelHelper;

public class StoreHelper {
    public static String getChannel(Context context) {
        return ChannelHelper.getChannel(context);
    }

    public static String getSetting(String key, String defaultValue, Context context) {
        return RemoteStore.getInstance(context).getValue(key, defaultValue, getChannel(context));
    }

    public static void loadSetting(String key, String defaultValue, Context context, ResultCallback callback) {
        RemoteStore.getInstance(context).requestValue(key, defaultValue, getChannel(context), callback);
    }
}
