package cn.garretix.doudou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: SplashActivity routes the launch; the guide's button leads to login. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchShowsTheGuideAfterOneSecond() {
        SplashActivity splash = launch(SplashActivity.class);
        idleFor(900);
        assertTrue(!splash.isFinishing());
        idleFor(200);
        assertEquals(Guide1Activity.class.getName(), target(nextActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideButtonSetsTheLoginFlagAndOpensLogin() {
        Guide1Activity guide = launch(Guide1Activity.class);
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), target(nextActivity()));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getBoolean("login", false));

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
        assertEquals(id, AppContext.instance().getAccount().getId());
    }
}
