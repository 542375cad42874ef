package cn;

import android.content.Context;

/**
 * Stand-in for the distribution-channel lookup: this build has no channel mark, so every
 * install is on the "default" channel.
 */
public class ChannelHelper {
    public static String getChannel(Context context) {
        return "default";
    }
}
