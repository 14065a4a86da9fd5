/*
 * Covers VrActivity playing the url from its "message" extra on MyVrVideoView. It checks the
 * loading indicator, the controller overlay, the mute toggle, seeking, the lifecycle and the
 * position saved in PlayHistory. Media files are zero-filled, and their byte length sets the
 * duration. open waits until the seek bar's max leaves its starting value of 100, which marks the
 * duration as known. The view's private videoPlayer field is read by reflection to check its
 * volume and whether it is drawing.
 */
package cn.garretix.doudou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.PlayHistory;

import com.google.vr.sdk.widgets.video.MyVrVideoView;
import com.google.vr.sdk.widgets.video.VrVideoPlayerInternal;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 23: VrActivity plays a url on MyVrVideoView, keeping its position in PlayHistory. */
public class VrActivityTest extends AppTest {

    /** A media file the player stand-in times at 250 bytes a millisecond. */
    private static String video(int ms) throws Exception {
        File file = File.createTempFile("vr-", ".mp4");
        file.deleteOnExit();
        // For example, video(10000) writes 2,500,000 bytes for a 10-second file.
        Files.write(file.toPath(), new byte[ms * 250]);
        return "file://" + file.getPath();
    }

    private static Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), VrActivity.class).putExtra("message", url);
    }

    private static ActivityController<VrActivity> open(String url) {
        ActivityController<VrActivity> vr = Robolectric.buildActivity(VrActivity.class, intent(url)).setup();
        SeekBar seek = vr.get().findViewById(R.id.seek_bar);
        // The max changes only once the player reports the duration, so a 100 ms video would never
        // pass this wait.
        await(() -> seek.getMax() != 100);
        return vr;
    }

    private static MyVrVideoView view(ActivityController<VrActivity> vr) {
        return vr.get().findViewById(R.id.video_view);
    }

    private static VrVideoPlayerInternal player(ActivityController<VrActivity> vr) {
        // videoPlayer is private, so it is read by reflection.
        return ReflectionHelpers.getField(view(vr), "videoPlayer");
    }

    private static void touch(View view, int action, float x) {
        // Builds a single-pointer event at (x, 10), stamped with the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void playsTheUrlAndResumesAtTheStoredPosition() throws Exception {
        // A named pipe blocks the reader until someone writes to it, so the player stays in its
        // loading state for as long as the test wants.
        File pipe = File.createTempFile("vr-", ".mp4");
        pipe.delete();
        pipe.deleteOnExit();
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        String url = "file://" + pipe.getPath();
        ActivityController<VrActivity> first = Robolectric.buildActivity(VrActivity.class, intent(url)).setup();
        View loading = first.get().findViewById(R.id.loading);
        SeekBar seek = first.get().findViewById(R.id.seek_bar);
        await(() -> loading.getAnimation() != null);
        // After a full second of blocked loading, the indicator is still showing.
        idleFor(1000);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Writing 500,000 bytes unblocks the reader and gives a 2000 ms duration, which ends the
        // loading animation.
        Files.write(pipe.toPath(), new byte[2000 * 250]);
        await(() -> seek.getMax() == 2000);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(loading.getAnimation());
        assertEquals(0, PlayHistory.fetch(url).getPosition());

        // 400 ms of playback moves both the seek bar and the stored history to 400.
        idleFor(400);
        assertEquals(400, seek.getProgress());
        assertEquals(400, PlayHistory.fetch(url).getPosition());
        first.pause().stop().destroy();

        // With the pipe deleted, the write creates an ordinary file of the same length, so the
        // second open reads it without help.
        pipe.delete();
        Files.write(pipe.toPath(), new byte[2000 * 250]);
        ActivityController<VrActivity> again = open(url);
        // Playback resumes at the 400 ms recorded for the same url.
        assertEquals(400, view(again).getCurrentPosition());
    }

    @Test
    public void tapShowsTheControllerForMuteAndDragUntilTwoSecondsPass() throws Exception {
        ActivityController<VrActivity> vr = open(video(10000));
        View controller = vr.get().findViewById(R.id.controller);
        ImageButton volume = vr.get().findViewById(R.id.volume_toggle);
        SeekBar seek = vr.get().findViewById(R.id.seek_bar);

        // A tap, down then up at one point, starts the controller's show animation.
        touch(view(vr), MotionEvent.ACTION_DOWN, 100);
        touch(view(vr), MotionEvent.ACTION_UP, 100);
        assertNotNull(controller.getAnimation());
        idleFor(400);
        assertEquals(View.VISIBLE, controller.getVisibility());

        volume.performClick();
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        // Muting sets the ExoPlayer's volume to 0, and unmuting restores it to 1.
        assertEquals(0f, player(vr).getExoPlayer().getVolume(), 0);
        volume.performClick();
        assertEquals(R.drawable.ic_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
        assertEquals(1f, player(vr).getExoPlayer().getVolume(), 0);

        idleFor(1500);
        // Touching three quarters along the bar seeks past 5000 of the 10000 ms. It also restarts
        // the hide timer: the controller is still visible 1900 ms later and gone by 2400 ms.
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() * 3 / 4);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() * 3 / 4);
        assertTrue(seek.getProgress() > 5000);
        assertEquals(seek.getProgress(), view(vr).getCurrentPosition());

        idleFor(1900);
        assertEquals(View.VISIBLE, controller.getVisibility());
        idleFor(500);
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void completionSetsTheHistoryBackToZero() throws Exception {
        String url = video(1000);
        open(url);
        // 600 ms into a 1000 ms file the history holds 600. Another 600 ms passes the end, and
        // completion resets it to 0.
        idleFor(600);
        assertEquals(600, PlayHistory.fetch(url).getPosition());
        idleFor(600);
        assertEquals(0, PlayHistory.fetch(url).getPosition());
    }

    @Test
    public void unreadableUrlToastsAnError() {
        // A path that can't be opened ends the loading state and shows an error toast.
        View loading = launch(VrActivity.class, intent("file:///nonexistent/vr.mp4")).findViewById(R.id.loading);
        await(() -> toast() != null && loading.getVisibility() == View.GONE);
        assertTrue(toast().startsWith("Error loading video"));
    }

    @Test
    public void pauseResumeAndDestroyDriveTheRendering() throws Exception {
        ActivityController<VrActivity> vr = open(video(5000));
        // After 200 ms of play, a pause freezes the position through 500 more ms and stops
        // drawing, and resuming starts drawing again.
        idleFor(200);
        vr.pause();
        idleFor(500);
        assertEquals(200, view(vr).getCurrentPosition());
        assertEquals(false, ReflectionHelpers.getField(player(vr), "drawing"));
        vr.resume();
        assertEquals(true, ReflectionHelpers.getField(player(vr), "drawing"));

        // A second screen shows that destroy also halts playback at the position it had reached.
        ActivityController<VrActivity> other = open(video(5000));
        idleFor(200);
        other.destroy();
        idleFor(500);
        assertEquals(200, view(other).getCurrentPosition());
    }
}
