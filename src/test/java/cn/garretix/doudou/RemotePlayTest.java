/*
 * Delivers a CommandMessage from user "3" through RongIM and checks how the app reacts. "play-vr"
 * starts VrActivity with the command's url in the "message" extra, and the backend records a
 * push-play event naming the account and movie. When a call is under way, it toasts instead. Any
 * other command name starts nothing and logs nothing.
 */
package cn.garretix.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garretix.doudou.ui.VrActivity;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Job 22: the IM service's "play-vr" command opens VrActivity and logs the play. */
public class RemotePlayTest extends AppTest {

    /**
     * Every command carries the same JSON, movie_id 2207 and a file url; only the name varies.
     */
    private static void command(String name) {
        RongIM.getInstance().deliverMessage(new Message("3",
                CommandMessage.obtain(name, "{\"movie_id\":2207,\"url\":\"file:///sdcard/vr.mp4\"}")));
    }

    /**
     * The spaces around " account_id=N " stop a partial id from matching: for account 5, an event
     * with " account_id=55 " does not match.
     */
    private static boolean logged(int account) {
        for (String event : Backend.events()) {
            if (event.startsWith("name=push-play ") && event.contains(" account_id=" + account + " ")
                    && event.contains("\"movie_id\":2207")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playVrOpensVrActivityAndLogsThePlay() {
        int account = signIn("13987870001").getAccount().getId();
        command("play-vr");
        Intent vr = nextActivity();
        assertEquals(VrActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals("file:///sdcard/vr.mp4", vr.getStringExtra("message"));
        // The play is logged over HTTP from another thread, so await keeps polling until the event
        // shows up.
        await(() -> logged(account));
    }

    @Test
    public void callUnderWayToastsAndOtherCommandsAreIgnored() throws Exception {
        int account = signIn("13987870002").getAccount().getId();
        RongCallKit.startSingleCall(RuntimeEnvironment.getApplication(), "3",
                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
        command("play-vr");
        await(() -> "正在通话中".equals(toast()));

        RongCallClient.getInstance().hangUp();
        command("play-other");
        // The looper clock runs 500 ms ahead and the thread then sleeps 500 ms. Any delayed task
        // or background request gets time to act before the test asserts that nothing happened.
        idleFor(500);
        Thread.sleep(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(false, logged(account));
    }
}
