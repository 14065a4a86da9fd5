/*
 * Tests that the app turns RongIM connection status changes into toasts, and a kick by another
 * client into a dialog whose confirm button signs out. Each test signs in through AppTest.signIn,
 * drives RongIM.setConnectionStatus, and runs idleFor(0) so work posted to the main looper runs
 * before the assertions.
 */
package cn.garretix.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import cn.garretix.doudou.ui.HomeActivity;
import cn.garretix.doudou.ui.LoginActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 21: the IM's connection statuses, as the IM service reports them. */
public class AppContextTest extends AppTest {

    @Test
    public void connectionStatusesToast() {
        signIn("13955500021");
        // Zero millis runs only tasks already due; the success toast comes from the connection
        // made at sign-in.
        idleFor(0);
        assertEquals("连接成功", toast());
        String[] toasts = {"断开连接", "连接中", "网络不可用,请检查网络连接"};
        // Paired by index with toasts: DISCONNECTED gives "断开连接", CONNECTING gives "连接中",
        // NETWORK_UNAVAILABLE gives the network message.
        ConnectionStatus[] states = {ConnectionStatus.DISCONNECTED, ConnectionStatus.CONNECTING,
                ConnectionStatus.NETWORK_UNAVAILABLE};
        for (int i = 0; i < 3; i++) {
            RongIM.getInstance().setConnectionStatus(states[i]);
            idleFor(0);
            assertEquals(toasts[i], toast());
        }
    }

    @Test
    public void kickedOfflineShowsDialogWhoseButtonLogsOut() {
        signIn("13955500022");
        HomeActivity home = launch(HomeActivity.class);
        // The update dialog comes first, so the latest dialog below is the one the kick shows.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        RongIM.getInstance().setConnectionStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        idleFor(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sure_button).performClick();
        idleFor(0);
        // Signing out resets the stored account id to 0, toasts the disconnect, finishes Home and
        // starts LoginActivity.
        assertEquals(0, AppContext.instance().getPrefAccountId());
        assertEquals("断开连接", toast());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), target(nextActivity()));
    }
}
