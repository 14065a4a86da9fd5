/*
 * Tests DetailActivity for saved contacts and AddPersonDetailActivity for other accounts. Both are
 * opened with an int "account_id" extra and filled from the server. The tests cover refreshing a
 * stored contact, the call button with and without a call under way, a monitoring button shown
 * only where the server grants it, adding a stranger only once, and an unknown account.
 */
package cn.garretix.doudou.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.bean.StbMontedStatus;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12 and 13: contact and stranger detail. Mark and delete: ContactsFragmentTest. */
public class DetailActivityTest extends AppTest {

    /**
     * Every test runs signed in as this mobile, so each server lookup below is made as this
     * account.
     */
    @Before
    public void signInAsTheGrantedMobile() {
        signIn("13912345678");
    }

    /**
     * Waits until lbl_name shows the expected name, which the server reply fills in from another
     * thread.
     */
    private static <T extends Activity> T open(Class<T> type, int id, String name) {
        T screen = launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("account_id", id));
        await(() -> name.equals(((TextView) screen.findViewById(R.id.lbl_name)).getText().toString()));
        return screen;
    }

    /**
     * Starting a call finishes the screen; returns the session that the click started.
     */
    private static RongCallSession call(Activity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        return RongCallClient.getInstance().getCallSession();
    }

    @Test
    public void detailRefreshesTheContactAndVideoCallsWhenNoCallRuns() {
        Intent unstored = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("account_id", 2);
        // With no stored contact for account 2, DetailActivity finishes right after launch.
        assertTrue(launch(DetailActivity.class, unstored).isFinishing());
        // Stored under the old name "旧名"; opening the screen fetches "李四" and writes it back, as
        // Contact.first then shows.
        new Contact(2, "13800000002", "旧名", null).save();
        // A call to account 4 already runs, so the first click on btn_call only toasts and keeps
        // the screen open.
        RongCallKit.startSingleCall(null, "4", RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
        DetailActivity detail = open(DetailActivity.class, 2, "李四");
        assertEquals("李四", Contact.first(Contact.class).getName());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_monitoring).getVisibility());
        detail.findViewById(R.id.btn_call).performClick();
        assertEquals("正在通话中，请稍后再播...", toast());
        assertFalse(detail.isFinishing());
        // idleFor(0) lets the work posted by hangUp run before the second click.
        RongCallClient.getInstance().hangUp();
        idleFor(0);
        RongCallSession call = call(detail, R.id.btn_call);
        assertEquals("2", call.getTargetId());
        assertEquals(RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO, call.getMediaType());
    }

    @Test
    public void monitoringShowsOnlyForASetTopBoxTheServerGrants() {
        // Account 4 starts with a stored StbMontedStatus that the server doesn't grant. The status
        // is removed, as the await shows, and the button stays hidden.
        new Contact(4, "80000002", "", null).save();
        new StbMontedStatus(4).save();
        DetailActivity other = open(DetailActivity.class, 4, "卧室电视");
        await(() -> !StbMontedStatus.has(4));
        assertEquals(View.GONE, other.findViewById(R.id.btn_monitoring).getVisibility());

        // Account 3 has no stored status. The server grants it, so the button turns visible and
        // its click starts a monitor session to "3".
        new Contact(3, "80000001", "", null).save();
        DetailActivity granted = open(DetailActivity.class, 3, "客厅电视");
        await(() -> granted.findViewById(R.id.btn_monitoring).getVisibility() == View.VISIBLE);
        RongCallSession monitor = call(granted, R.id.btn_monitoring);
        assertEquals("3", monitor.getTargetId());
        assertTrue(monitor.isMonitor());
    }

    @Test
    public void strangerDetailShowsTheAccountAddsItOnceAndCalls() {
        AddPersonDetailActivity stranger = open(AddPersonDetailActivity.class, 2, "李四");
        assertEquals("13800000002", ((TextView) stranger.findViewById(R.id.lbl_number)).getText().toString());
        // The first pass adds the account; the second only toasts that it is already added, so one
        // contact remains.
        for (int i = 0; i < 2; i++) {
            stranger.findViewById(R.id.btn_more).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.update_name).performClick();
            idleFor(0);
        }
        assertEquals("已经添加，无需再添加", toast());
        assertEquals(1, Contact.count(Contact.class));
        assertEquals("李四", Contact.first(Contact.class).getName());
        assertEquals("2", call(stranger, R.id.btn_call).getTargetId());

        // An account the server doesn't know never arrives, so the menu that would add it stays shut.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // assertSame compares with the window captured before this launch, so any new popup would
        // fail the check.
        AddPersonDetailActivity unknown = launch(AddPersonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPersonDetailActivity.class).putExtra("account_id", 999));
        await(() -> unknown.getString(R.string.ERR_NO_SUCH_ACCOUNT).equals(toast()));
        unknown.findViewById(R.id.btn_more).performClick();
        assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
