/*
 * Takes an account's id, display name and image URL from a broadcast and pushes them into the Rong
 * IM user-info cache, so views showing that user get the new name and portrait.
 */
package cn.garretix.doudou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ImageRefreshBroadcast extends BroadcastReceiver {

    private static final String TAG = "ImageRefreshBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        String accountId = intent.getStringExtra("accountId");
        String displayName = intent.getStringExtra("displayName");
        String imgUrl = intent.getStringExtra("imgUrl");
        Log.d(TAG, "onReceive: accountId==" + accountId + "----displayName===" + displayName + "----imgUrl===" + imgUrl);
        // Uri.parse throws on a null string, so a broadcast without an imgUrl extra fails here.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(accountId, displayName, Uri.parse(imgUrl)));
    }
}
