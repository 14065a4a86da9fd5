package cn.garretix.doudou.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.ui.AboutActivity;
import cn.garretix.doudou.ui.HomeActivity;
import cn.garretix.doudou.ui.LoginActivity;
import cn.garretix.doudou.ui.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17 and 20: the Me tab shows the account, opens profile and about, and logs out. */
public class MoreFragmentTest extends AppTest {

    @Test
    public void meTabShowsAccountOpensProfileAboutAndLogsOut() {
        signIn("13955500017");
        HomeActivity home = launch(HomeActivity.class);
        ((ViewGroup) ((TabLayout) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
        idleFor(0);
        assertEquals("13955500017", ((TextView) home.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals("13955500017", ((TextView) home.findViewById(R.id.lbl_number)).getText().toString());

        home.findViewById(R.id.btn_config).performClick();
        assertEquals(ProfileActivity.class.getName(), target(nextActivity()));
        home.findViewById(R.id.btn_about).performClick();
        AboutActivity about = launch(AboutActivity.class, nextActivity());
        assertEquals("豆豆 1.0.5", ((TextView) about.getSupportActionBar().getCustomView()).getText().toString());

        home.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(0, AppContext.instance().getPrefAccountId());
        assertEquals("断开连接", toast());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), target(nextActivity()));
    }
}
