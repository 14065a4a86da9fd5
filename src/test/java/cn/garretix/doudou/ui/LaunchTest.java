/*
 * Checks where the splash screen sends a launch. It opens the first guide page on a fresh install,
 * the login screen once the guide's button has stored the "login" flag, and Home when an account
 * id is stored. Each test drives real activities through Robolectric, advances the main looper
 * with idleFor and reads the class of the next started activity through target(nextActivity()).
 */
package cn.garretix.doudou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: SplashActivity routes the launch; the guide's button leads to login. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchShowsTheGuideAfterOneSecond() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Half of the one-second wait passes before the pause, so the later checks can show that
        // resuming restarts the wait instead of continuing it.
        idleFor(500);
        // Back in front, the screen waits its second anew, and moves on once.
        controller.pause().resume();
        // 500 ms before the pause plus 900 ms after it makes 1400 ms since launch, which is past
        // the first second, yet the splash is still open.
        idleFor(900);
        assertTrue(!splash.isFinishing());
        // 1100 ms after resume the restarted second has run out, so the guide is started.
        idleFor(200);
        assertEquals(Guide1Activity.class.getName(), target(nextActivity()));
        assertTrue(splash.isFinishing());
        // No second screen follows, so the countdown interrupted by the pause never fired.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void guideButtonSetsTheLoginFlagAndOpensLogin() {
        Guide1Activity guide = launch(Guide1Activity.class);
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), target(nextActivity()));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getBoolean("login", false));

        // With the flag stored, a fresh splash skips the guide and goes to login after its second.
        launch(SplashActivity.class);
        idleFor(1100);
        assertEquals(LoginActivity.class.getName(), target(nextActivity()));
    }

    @Test
    public void storedAccountSignsInSilentlyAndOpensHome() {
        int id = signIn("13911110001").getAccount().getId();
        AppContext.instance().setPrefAccountId(id);
        await(() -> true);
        launch(SplashActivity.class);
        idleFor(1100);
        assertEquals(HomeActivity.class.getName(), target(nextActivity()));
        // The silent sign-in loaded the account whose id was stored into the app context.
        assertEquals(id, AppContext.instance().getAccount().getId());
    }
}
