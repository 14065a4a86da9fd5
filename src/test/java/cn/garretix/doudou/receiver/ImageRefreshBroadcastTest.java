/*
 * Sends the UserInfoRefresh broadcast with string extras accountId, displayName and imgUrl. It
 * then checks that RongIM's cached user "5" has that name and portrait.
 */
package cn.garretix.doudou.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.garretix.doudou.AppTest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 19: the manifest's UserInfoRefresh receiver refreshes the IM's cached user. */
public class ImageRefreshBroadcastTest extends AppTest {

    @Test
    public void broadcastRefreshesCachedUser() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.garretix.doudou.UserInfoRefresh")
                .putExtra("accountId", "5").putExtra("displayName", "王五").putExtra("imgUrl", "http://h/5.png"));
        // The broadcast reaches the receiver through the main looper, so await idles the looper
        // until the cache entry exists.
        await(() -> RongIM.getInstance().getCachedUserInfo("5") != null);
        UserInfo info = RongIM.getInstance().getCachedUserInfo("5");
        assertEquals("王五", info.getName());
        assertEquals("http://h/5.png", info.getPortraitUri().toString());
    }
}
