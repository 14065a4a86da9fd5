/*
 * Covers Home's contacts tab: sorting by pinyin with letter headers, the side index bar, and how
 * the list follows a mark change or a delete made on the detail screen. contactsTab saves six
 * named and thirty unnamed contacts before building Home, so the list fills when the tab is
 * selected. rows renders each adapter row as its visible header plus its name. detail opens the
 * first row, acts on the detail screen and passes its result code back to Home.
 */
package cn.garretix.doudou.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.ui.DetailActivity;
import cn.garretix.doudou.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the contacts tab of a signed-in Home. */
public class ContactsFragmentTest extends AppTest {
    private ActivityController<HomeActivity> home;
    private ListView list;

    @Before
    public void contactsTab() {
        signIn("13912340011");
        int id = 1;
        // Ids 1 to 6 get the mobiles 13900000001 to 13900000006. The id argument is read before
        // id++ runs in the string, so both match.
        for (String name : "张三 李四 刘备 王五 Zoe alice".split(" ")) {
            new Contact(id, "1390000000" + id++, name, null).save();
        }
        // Ids 10 to 39 have no name and the mobiles 13900000110 to 13900000139. They sort under #
        // and show their mobile, as the seventh row expected below shows.
        for (int i = 10; i < 40; i++) {
            new Contact(i, "139000001" + i, null, null).save();
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(2).select();
        await(() -> (list = home.get().findViewById(R.id.list_contacts)) != null);
    }

    private String rows(int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.lbl_catalog);
            rows.append(header.getVisibility() == View.VISIBLE ? header.getText() + " " : "")
                    .append(((TextView) row.findViewById(R.id.lbl_name)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void listsByPinyinWithLetterHeadersAndIndexBar() {
        // Latin names mix with the initials of the Han names. A header shows only on the first row
        // of each letter, so the second L and Z rows have none.
        assertEquals("A alice|L 李四|刘备|W 王五|Z 张三|Zoe|# 13900000110|", rows(7));
        View bar = home.get().findViewById(R.id.index_bar);
        TextView overlay = home.get().findViewById(R.id.lbl_letter);
        // A touch 26.5/28 of the way down the bar lands on Z. The overlay shows Z, and the list
        // scrolls to row 4, the first Z row.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, bar.getHeight() * 26.5f / 28, 0));
        assertEquals("Z", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        await(() -> list.getFirstVisiblePosition() == 4);
    }

    /** Opens the first row, picks the popup entry and dialog button, returns Home; the result. */
    private int detail(int entry, int button, String mark) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The click starts the detail screen for a result, and that request is launched by hand.
        Intent request = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        DetailActivity detail = launch(DetailActivity.class, request);
        await(() -> ((TextView) detail.findViewById(R.id.lbl_number)).length() > 0);
        // Home leaves the foreground while the detail screen is open, as it would on a device.
        home.pause().stop();
        detail.findViewById(R.id.btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (mark != null) {
            ((EditText) dialog.findViewById(R.id.txt1)).setText(mark);
        }
        dialog.findViewById(button).performClick();
        idleFor(0);
        detail.finish();
        // Passes the detail screen's result code back to Home, then returns the same code for the
        // assertion.
        shadowOf(home.get()).receiveResult(request, shadowOf(detail).getResultCode(), null);
        return shadowOf(detail).getResultCode();
    }

    @Test
    public void listFollowsAMarkChangeAndADeleteOnDetail() {
        // A mark change returns 3, and the first contact now shows the new mark under A.
        assertEquals(3, detail(R.id.update_name, R.id.sure_button, "阿亮"));
        assertEquals("A 阿亮|L 李四|", rows(2));
        // Home comes back to the foreground before the second round.
        home.restart().resume();
        // Deleting through the dialog's positive button returns 2 and removes the renamed contact
        // from the list.
        assertEquals(2, detail(R.id.delete_name, android.R.id.button1, null));
        assertEquals("L 李四|", rows(1));
    }
}
