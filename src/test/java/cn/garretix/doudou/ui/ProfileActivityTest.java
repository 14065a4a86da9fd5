/*
 * Covers the profile screen reached from Home's fourth tab. It checks the foreground service that
 * the screen starts and stops, renaming through a dialog that limits the name, and changing the
 * portrait through the camera or the gallery followed by a crop. click returns ShadowDialog's
 * latest dialog after pressing a button. answer waits until the screen starts an activity for a
 * result with a given action, then feeds it a result, so each portrait flow is a chain of answer
 * calls in the order the screen makes its requests. The second test replaces the backend to drop
 * the session and checks the failure toasts.
 */
package cn.garretix.doudou.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.service.ForgroundService;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;

import io.rong.imkit.RongIM;

/** Job 18: the profile screen opened from the Me tab; name and portrait changes. */
public class ProfileActivityTest extends AppTest {

    /**
     * One blank 120x120 bitmap is used as the cropped photo. Its PNG encoding is later compared
     * byte for byte with what the portrait URL serves.
     */
    private static final Bitmap PHOTO = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

    /** Me tab, profile button: the profile screen with its service running. */
    private ActivityController<ProfileActivity> openProfile() {
        HomeActivity home = launch(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        await(() -> home.findViewById(R.id.btn_config) != null);
        // Clearing earlier services makes the next started service that the test reads the one the
        // profile screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        home.findViewById(R.id.btn_config).performClick();
        // The click only records an intent, so the profile activity is built from that intent by
        // hand.
        return Robolectric.buildActivity(ProfileActivity.class, nextActivity()).setup();
    }

    private static Dialog click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void setName(ProfileActivity screen, String... typed) {
        Dialog dialog = click(screen, R.id.btn_set_name);
        EditText text = (EditText) dialog.findViewById(R.id.txt1);
        // Each string is appended as its own edit, as typing would deliver it, so the field's
        // limits act on each piece in turn.
        text.performClick();
        for (String t : typed) {
            text.getText().append(t);
        }
        dialog.findViewById(R.id.sure_button).performClick();
    }

    /** The system's screen started for a result answers it. */
    private static Intent answer(Activity screen, String action, Intent result) {
        // The request may follow asynchronous work, so the test polls. peek leaves entries in
        // place until one with the wanted action is next.
        await(() -> {
            IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
            return next != null && action.equals(next.intent.getAction());
        });
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Delivers the result to the screen's onActivityResult, paired with the original request.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
        // Returns the request so callers can check what the screen asked for, such as the output
        // Uri or the image to crop.
        return asked.intent;
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    @Test
    public void changesNameAndPortraitWhileTheServiceRuns() throws Exception {
        // The phone's storage is mounted: the camera saves its shot there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account me = signIn("13960180001").getAccount();
        ActivityController<ProfileActivity> controller = openProfile();
        ProfileActivity screen = controller.get();
        assertEquals(me.getNumber(), ((TextView) screen.findViewById(R.id.lbl_number)).getText().toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForgroundService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is only a record, so the service is created by hand to check it goes
        // into the foreground.
        ServiceController<ForgroundService> service = Robolectric.buildService(ForgroundService.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The typed pieces are two Han characters, one emoji written as a surrogate pair, and
        // eight Latin letters. The saved name keeps the Han characters and six letters, so the
        // emoji is dropped and the rest is cut at the limit.
        setName(screen, "小明", "\uD83D\uDE00", "abcdefgh");
        awaitToast("名字修改成功");
        assertEquals("小明abcdef", ((TextView) screen.findViewById(R.id.lbl_name)).getText().toString());
        // At the limit, text typed over a selection weighs only against what stays.
        Dialog rename = click(screen, R.id.btn_set_name);
        EditText field = (EditText) rename.findViewById(R.id.txt1);
        field.getText().replace(0, field.length(), "小红");
        assertEquals("小红", field.getText().toString());
        // Cancelling the dialog leaves the saved name untouched.
        rename.findViewById(R.id.no_button).performClick();
        idleFor(0);

        // Take photo first shows an alert whose positive button leads on to the camera permission
        // request.
        click(screen, R.id.btn_set_portrait).findViewById(R.id.takePhoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        // The grant is made before the answer, so the screen's permission check after the result
        // sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // In Robolectric the permission request is an activity started for a result. A result
        // value of 0 is PackageManager.PERMISSION_GRANTED.
        assertArrayEquals(camera, answer(screen, PackageManager.ACTION_REQUEST_PERMISSIONS, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0}))
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The capture request carries the Uri where the camera would write, and the crop must then
        // be asked for that same Uri.
        Uri shot = answer(screen, MediaStore.ACTION_IMAGE_CAPTURE, null).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(shot, answer(screen, "com.android.camera.action.CROP", new Intent().putExtra("data", PHOTO)).getData());
        awaitToast("头像修改成功");
        ImageView portrait = (ImageView) screen.findViewById(R.id.head_img);
        // Glide loads off the main thread, so the looper is advanced between checks until the
        // bitmap drawable is set.
        await(() -> {
            idleFor(100);
            return portrait.getDrawable() != null && portrait.getDrawable().getCurrent() instanceof GlideBitmapDrawable;
        });

        String url = AppContext.instance().getHeadImg();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        PHOTO.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The portrait URL serves exactly the uploaded PNG bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
        // The IM's cached user info and the first broadcast both carry the new portrait URL.
        assertEquals(url, RongIM.getInstance().getCachedUserInfo("" + me.getId()).getPortraitUri().toString());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cn.garretix.doudou.UserInfoRefresh", sent.getAction());
        assertEquals(url, sent.getStringExtra("imgUrl"));

        // Destroying the screen stops the service it started.
        controller.destroy();
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        service.destroy();
        // Destroying the service ends its foreground state.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /** The server restarted (the stand-in reloads its seed, dropping every session). */
    @Test
    public void withoutSessionNameAndGalleryPortraitFail() throws Exception {
        signIn("13960180002");
        ProfileActivity screen = openProfile().get();
        // Port 0 lets the new server pick a free port.
        HttpServer restarted = Backend.start(0, "stubs/seed.txt");
        try {
            setName(screen, "小红");
            awaitToast("名字修改失败");
            // After the failure, the name label still shows the mobile number, not the typed name.
            assertEquals("13960180002", ((TextView) screen.findViewById(R.id.lbl_name)).getText().toString());

            click(screen, R.id.btn_set_portrait).findViewById(R.id.choosePhoto).performClick();
            // A gallery pick needs no camera or permission step, and the crop is asked for the
            // picked Uri itself.
            Uri picked = Uri.parse("content://media/external/images/media/7");
            answer(screen, Intent.ACTION_PICK, new Intent().setData(picked));
            assertEquals(picked, answer(screen, "com.android.camera.action.CROP", new Intent().putExtra("data", PHOTO)).getData());
            awaitToast("头像修改失败");
        } finally {
            // Stopping the server in finally means a failing assertion can't leave it running.
            restarted.stop(0);
        }
    }
}
