package cn.garretix.doudou;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.response.JsonResponse;
import cn.garretix.doudou.response.LoginResponse;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import butterknife.internal.DebouncingOnClickListener;

import com.sun.net.httpserver.HttpServer;

import io.rong.calllib.RongCallClient;

/**
 * Base of the app's tests: App is created from the manifest for each test, the backend stand-in
 * runs once per JVM on the port the build points the app at (doudou.backend_url).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static HttpServer backend;

    static {
        if (System.getProperty("backend.running") == null) {
            backend = Backend.start(Integer.getInteger("backend.port"), "stubs/seed.txt");
            System.setProperty("backend.running", "true");
        }
    }

    /** EventBus's default instance, a call under way and the click debounce outlive a test. */
    @Before
    public void newEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        RongCallClient.getInstance().hangUp();
        // A click through ButterKnife ignores the next until the main looper re-enables clicks;
        // a test may end before that runs.
        field = DebouncingOnClickListener.class.getDeclaredField("enabled");
        field.setAccessible(true);
        field.set(null, true);
    }

    /** Runs the body with the backend stopped (no network), then starts it anew from its seed. */
    public static void offline(Runnable body) {
        backend.stop(0);
        try {
            body.run();
        } finally {
            backend = Backend.start(Integer.getInteger("backend.port"), "stubs/seed.txt");
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the main looper's clock run on, as posted delays need. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextActivity() {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The class name of the screen an intent starts. */
    public static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs the mobile in as LoginActivity does: vcode, the SMS code, signin, setLoginResult. */
    public static LoginResponse signIn(final String mobile) {
        final Object[] reply = new Object[1];
        AppContext.instance().getWebApi().vcode(mobile, new Reply<JsonResponse>(reply));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        reply[0] = null;
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        AppContext.instance().getWebApi().signin(mobile, Backend.lastCode(mobile), phone.getDeviceId(),
                new Reply<LoginResponse>(reply));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        LoginResponse response = (LoginResponse) reply[0];
        assertNotNull(response.getAccount());
        AppContext.instance().setLoginResult(response.getAccount(), response.getToken());
        return response;
    }

    /** Keeps a successful reply in holder[0], or the failure code. */
    public static class Reply<T> implements HttpClient.Callback<T> {
        private final Object[] holder;

        public Reply(Object[] holder) {
            this.holder = holder;
        }

        @Override
        public void onSuccess(T response) {
            holder[0] = response;
        }

        @Override
        public void onFailure(int code, String message) {
            holder[0] = code;
        }
    }
}
