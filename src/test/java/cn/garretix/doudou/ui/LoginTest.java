/*
 * Drives LoginActivity through the code request and its countdown, number and code checks, and
 * sign-in. It also drives SplashActivity through what happens when its stored sign-in fails. open
 * builds a fresh screen and caches the phone, code and code-button views in fields, so each test
 * calls it directly or through signInOnScreen before using them. Backend.lastCode gives the SMS
 * code a user would read. offline runs a block while the backend can't be reached, so the
 * network-failure toasts can be checked.
 */
package cn.garretix.doudou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.event.LoggedInEvent;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.response.JsonResponse;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import io.rong.imkit.RongIM;

/** Jobs 3 and 4 on LoginActivity, and job 1's failure branches on SplashActivity. */
public class LoginTest extends AppTest {

    /**
     * Both requests are expected to show this literal text when offline; it is compared as
     * written, not through a resource.
     */
    private static final String NO_NETWORK = "请检查网络是否连接";

    private ActivityController<LoginActivity> screen;
    private EditText phone;
    private EditText code;
    private Button codeButton;

    /**
     * Resolves a string resource, so the assertions follow the app's own texts.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The preferences file where the tests read the stored mobile and token after a sign-in.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new screen through create, start and resume, then caches the views that
     * the later steps use.
     */
    private void open(String mobile) {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        phone = screen.get().findViewById(R.id.txt_input_phone_num);
        code = screen.get().findViewById(R.id.txt_input_validation_code);
        codeButton = screen.get().findViewById(R.id.btn_get_verification_code);
        phone.setText(mobile);
    }

    /** Clicks as a user does, after which the main looper runs on (ButterKnife re-enables clicks there). */
    private void click(View view) {
        view.performClick();
        idleFor(0);
    }

    private void clickLogin() {
        click(screen.get().findViewById(R.id.btn_login));
    }

    /** Requests the code, types the "SMS" and signs in; the screen finishes into Home. */
    private void signInOnScreen(final String mobile) {
        open(mobile);
        click(codeButton);
        // The code arrives through an asynchronous request, so the test waits until the backend
        // has recorded one for this number.
        await(() -> Backend.lastCode(mobile) != null);
        code.setText(Backend.lastCode(mobile));
        clickLogin();
        assertEquals(HomeActivity.class.getName(), target(nextActivity()));
        assertTrue(screen.get().isFinishing());
        // The rest of the lifecycle runs, so the finished login screen does not stay alive during
        // the test's later steps.
        screen.pause().stop().destroy();
    }

    /** Launches the splash screen with the backend unreachable; gives the screen it opens. */
    private static String splashOffline() {
        // A one-element array lets the lambda hand its result out, because captured locals must be
        // effectively final.
        final String[] next = new String[1];
        offline(() -> {
            launch(SplashActivity.class);
            idleFor(1100);
            next[0] = target(nextActivity());
        });
        return next[0];
    }

    @Test
    public void codeRequestSendsTheSmsAndCountsDown60s() {
        open("13952000001");
        click(codeButton);
        await(() -> s(R.string.get_code_success).equals(toast()));
        assertNotNull(Backend.lastCode("13952000001"));
        assertFalse(codeButton.isEnabled());
        // One second into the 60-second countdown, the button reads 59s.
        idleFor(1000);
        assertEquals("59s", codeButton.getText().toString());
        // At 59 s the button is still disabled. The next 2 s pass the 60-second mark and restore
        // its label and its click.
        idleFor(58000);
        assertFalse(codeButton.isEnabled());
        idleFor(2000);
        assertEquals(s(R.string.login_get_validation_code), codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }

    @Test
    public void shortOrWrongPrefixNumbersAreRefused() {
        // Seven digits fail the length check, and focus moves back from the code field to the
        // phone field.
        open("1395200");
        code.requestFocus();
        click(codeButton);
        assertEquals("请输入正确的手机号", toast());
        assertTrue(phone.hasFocus());
        // An eleven-digit number with a refused prefix is cleared as soon as it is set and gets
        // its own message.
        phone.setText("14612345678");
        assertEquals("", phone.getText().toString());
        assertEquals(s(R.string.login_input_phone_err), toast());
    }

    @Test
    public void signInStoresTheAccountAndOpensHome() {
        signInOnScreen("13952000002");
        Account me = AppContext.instance().getAccount();
        assertEquals("13952000002", me.getMobile());
        assertEquals(me.getId(), AppContext.instance().getPrefAccountId());
        assertEquals("13952000002", user().getString("mobile", null));
        // A non-empty token shows the sign-in saved one for the silent sign-in at the next launch.
        assertFalse(user().getString("token", "").isEmpty());
        assertNotNull(EventBus.getDefault().getStickyEvent(LoggedInEvent.class));
        // The follow-up web call checks that the session survives. Only a JsonResponse reaching
        // the reply counts as success.
        final Object[] reply = new Object[1];
        AppContext.instance().getWebApi().setName("新名字", new Reply<JsonResponse>(reply));
        await(() -> reply[0] != null);
        assertTrue("session cookie kept", reply[0] instanceof JsonResponse);
    }

    @Test
    public void emptyOrWrongCodeShowsItsText() {
        open("13952000003");
        // With no code typed, login is refused before any request is sent, and focus moves to the
        // code field.
        clickLogin();
        assertEquals(s(R.string.login_phone_null), toast());
        assertTrue(code.hasFocus());
        code.setText("123456");
        clickLogin();
        // A well-formed code that was never sent goes to the backend, which refuses it, so the
        // invalid-code toast arrives later and is awaited.
        await(() -> s(R.string.INVALID_VCODE).equals(toast()));
    }

    @Test
    public void withoutNetworkCodeAndSignInShowTheNetworkText() {
        open("13952000004");
        code.setText("123456");
        offline(() -> {
            click(codeButton);
            // Counting the toasts tells the second identical message apart from the first.
            await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(NO_NETWORK, toast());
            clickLogin();
            await(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(NO_NETWORK, toast());
        });
        // The failed request leaves the code button enabled, so no countdown started.
        assertTrue(codeButton.isEnabled());
    }

    @Test
    public void splashSendsAnUnknownSignInBackToLogin() {
        // An account id is stored without any sign-in on this screen, so the splash's silent
        // sign-in is refused and the user is sent back to login.
        AppContext.instance().setPrefAccountId(2);
        launch(SplashActivity.class);
        idleFor(1100);
        assertEquals(LoginActivity.class.getName(), target(nextActivity()));
        assertEquals(s(R.string.back_login), toast());
    }

    @Test
    public void splashOfflineSignsInWithTheStoredAccount() {
        signInOnScreen("13952000005");
        Account before = AppContext.instance().getAccount();
        // Offline, the splash reports the timeout yet still opens Home with the account saved by
        // the earlier sign-in.
        assertEquals(HomeActivity.class.getName(), splashOffline());
        assertTrue(ShadowToast.showedToast(s(R.string.is_err_socketTimeout)));
        Account me = AppContext.instance().getAccount();
        // A new Account object with the same id and mobile shows the account was rebuilt from
        // storage, not kept from memory.
        assertNotSame(before, me);
        assertEquals(before.getId(), me.getId());
        assertEquals("13952000005", me.getMobile());
    }

    @Test
    public void splashGoesToLoginWhenTheImRefusesTheToken() {
        signInOnScreen("13952000006");
        // The IM token saved by the sign-in is expired, so the offline fallback's IM connection is
        // refused and the splash goes to login.
        RongIM.getInstance().expireToken(user().getString("token", ""));
        assertEquals(LoginActivity.class.getName(), splashOffline());
        assertTrue(ShadowToast.showedToast(s(R.string.is_err_socketTimeout)));
        assertTrue(ShadowToast.showedToast(s(R.string.is_token_incorrect)));
    }
}
