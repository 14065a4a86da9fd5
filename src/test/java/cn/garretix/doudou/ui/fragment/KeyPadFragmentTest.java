package cn.garretix.doudou.ui.fragment;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.ui.HomeActivity;

import io.rong.calllib.RongCallClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the keypad tab, the first page of a signed-in Home. */
public class KeyPadFragmentTest extends AppTest {
    private HomeActivity home;

    @Before
    public void keypad() {
        signIn("13912340014");
        home = launch(HomeActivity.class);
    }

    private void press(String keys) {
        ViewGroup rows = home.findViewById(R.id.keys);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < 12; i++) {
                Button button = (Button) ((ViewGroup) rows.getChildAt(i / 3)).getChildAt(i % 3);
                if (button.getText().charAt(0) == key) {
                    button.performClick();
                }
            }
        }
    }

    private String dial() {
        String number = ((TextView) home.findViewById(R.id.lbl_dial_number)).getText().toString();
        home.findViewById(R.id.btn_dial).performClick();
        return number;
    }

    @Test
    public void dialVideoCallsTheAccountOfTheTypedNumberOnly() throws Exception {
        idleFor(0);
        int toasts = ShadowToast.shownToastCount();
        assertEquals("", dial());
        Thread.sleep(300);
        idleFor(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        press("1990");
        dial();
        await(() -> "不存在此用户".equals(toast()));
        assertNull(RongCallClient.getInstance().getCallSession());

        press("#2");
        for (int i = 0; i < 5; i++) {
            home.findViewById(R.id.btn_delete).performClick();
        }
        press("3800000002");
        assertEquals("13800000002", dial());
        await(() -> RongCallClient.getInstance().getCallSession() != null);
        assertEquals("2", RongCallClient.getInstance().getCallSession().getTargetId());
    }
}
