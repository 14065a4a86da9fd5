package cn.garretix.doudou.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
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
        new Contact(1, "13912345678", "张三", null).save();
        new Contact(2, "13800000002", "李四", null).save();
        new Contact(5, "13900000005", "刘备", null).save();
        new Contact(6, "13900000006", "王五", null).save();
        for (int i = 10; i < 40; i++) {
            new Contact(100 + i, "139000001" + i, null, null).save();
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(2).select();
        await(() -> (list = home.get().findViewById(R.id.list_contacts)) != null);
    }

    private String row(int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView catalog = row.findViewById(R.id.lbl_catalog);
        return (catalog.getVisibility() == View.VISIBLE ? catalog.getText() + " " : "")
                + ((TextView) row.findViewById(R.id.lbl_name)).getText();
    }

    @Test
    public void listsContactsByPinyinWithLetterHeadersAndJumpsToALetter() {
        assertEquals(34, list.getCount());
        assertEquals("L 李四", row(0));
        assertEquals("刘备", row(1));
        assertEquals("W 王五", row(2));
        assertEquals("Z 张三", row(3));
        assertEquals("# 13900000110", row(4));
        assertEquals("13900000111", row(5));

        View bar = home.get().findViewById(R.id.index_bar);
        TextView overlay = home.get().findViewById(R.id.lbl_letter);
        float z = bar.getHeight() * 26.5f / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, z, 0));
        assertEquals("Z", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        await(() -> list.getFirstVisiblePosition() == 3);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, z, 0));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** Clicks the row for the detail screen, runs the action there, and returns Home to the front. */
    private void detail(int position, int action) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent request = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(2, request.getIntExtra("account_id", 0));
        DetailActivity detail = launch(DetailActivity.class, request);
        await(() -> "李四".equals(((TextView) detail.findViewById(R.id.lbl_name)).getText().toString()));
        home.pause().stop();
        detail.findViewById(R.id.btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (action == R.id.update_name) {
            ((EditText) dialog.findViewById(R.id.txt1)).setText("阿亮");
            dialog.findViewById(R.id.sure_button).performClick();
            assertEquals(3, shadowOf(detail).getResultCode());
            detail.finish();
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(2, shadowOf(detail).getResultCode());
        }
        shadowOf(home.get()).receiveResult(request, shadowOf(detail).getResultCode(), null);
        home.restart().resume();
    }

    @Test
    public void listFollowsAMarkChangeAndADeleteOnDetail() {
        detail(0, R.id.update_name);
        assertEquals("阿亮", Contact.find(Contact.class, "account_id = ?", "2").get(0).getMark());
        assertEquals("A 阿亮", row(0));
        detail(0, R.id.delete_name);
        assertEquals(0, Contact.count(Contact.class, "account_id = ?", new String[]{"2"}));
        assertEquals(33, list.getCount());
        assertEquals("L 刘备", row(0));
    }
}
