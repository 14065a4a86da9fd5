// Stand-in for the RongCloud push client: registering a push channel only keeps its id and key, nothing is sent.
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    private static String miAppId;
    private static String miAppKey;

    public static void registerMiPush(Context context, String appId, String appKey) {
        miAppId = appId;
        miAppKey = appKey;
    }
}
