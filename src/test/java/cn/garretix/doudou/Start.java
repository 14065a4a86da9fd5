package cn.garretix.doudou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.garretix.doudou.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would (the test run skips it): App from the manifest, the launcher
 * activity, then the main looper for a few seconds, opening and printing each screen started.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int quiet = 0; quiet < 50; quiet++) {
            if (next != null) {
                System.out.println("screen: " + next.getComponent().getShortClassName());
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                quiet = 0;
            }
            idleFor(100);
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}
