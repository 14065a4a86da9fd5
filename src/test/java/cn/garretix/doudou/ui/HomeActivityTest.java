/*
 * Tests HomeActivity's four titled tabs and their pager, which ignores swipes, plus the action bar
 * that shows on some tabs and Back, which moves the task to the background. Also tests the update
 * check at launch. When the server has a newer version, a dialog leads to a storage-permission
 * request, a download into the cache path behind a progress dialog, and the installer. A failed
 * download only toasts, and a version that is not newer is only logged. Last, the add menu leads
 * to ScanActivity after camera permission, or to SearchActivity.
 */
package cn.garretix.doudou.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.util.FileUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 5, 6 and 7: Home's tabs, the update check and download, the add menu. */
public class HomeActivityTest extends AppTest {

    /**
     * The tab views are the children of the TabLayout's first child, so index i selects tab i; for
     * example, i = 2 is "联系人".
     */
    private static void clickTab(HomeActivity home, int i) {
        ((ViewGroup) ((TabLayout) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
    }

    /** The update dialog, once the check has answered. */
    private static AlertDialog updateDialog() {
        // The check answers over HTTP, so await idles the looper until an alert dialog exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，请更新!", shadowOf(dialog).getMessage());
        return dialog;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the handlers the button posted before the caller inspects the next dialog or
        // request.
        idleFor(0);
    }

    @Test
    public void tabsChangePagesOnlyByClickAndBackGoesToBackground() {
        HomeActivity home = launch(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        ViewPager pager = home.findViewById(R.id.container);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"拨号", "消息", "联系人", "我"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertTrue(tabs.getTabAt(i).getIcon() != null);
        }
        // A press at (100, 100) that neither intercept nor touch handling consumes, so the pager
        // can't start a swipe.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down));
        // Hidden on tab 0. Tab 2 shows it with a custom view holding the tab's title.
        assertFalse(home.getSupportActionBar().isShowing());

        clickTab(home, 2);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.getSupportActionBar().isShowing());
        assertEquals("联系人", ((TextView) home.getSupportActionBar().getCustomView()).getText().toString());
        clickTab(home, 0);
        assertFalse(home.getSupportActionBar().isShowing());

        home.onBackPressed();
        // Back moves the task behind others but doesn't finish Home.
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void newerVersionAsksStorageThenDownloadsAndOpensInstall() {
        File apk = new File(FileUtils.getCachePath() + "doudou.apk");
        HomeActivity home = launch(HomeActivity.class);
        click(updateDialog());
        // Storage isn't granted yet, so confirming the update shows this explanation first;
        // confirming it requests WRITE_EXTERNAL_STORAGE.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要读取文件权限。", shadowOf(ask).getMessage());
        click(ask);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the permission screen off the started-activity queue, so the next nextActivity
        // returns the install intent.
        nextActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Result 0 is PERMISSION_GRANTED, which lets the download begin.
        home.onRequestPermissionsResult(HomeActivity.REQUEST_EXTERNAL_STORAGE, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});

        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 16 * 1024 = 16384 bytes, both on disk and in the progress dialog, so progress counts
        // bytes and ends when the file is complete.
        assertEquals(16 * 1024, apk.length());
        assertEquals(16 * 1024, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedDownloadToastsAndGrantedStorageAsksNothing() {
        // A directory now sits at the APK's path, so writing the file fails, giving the failure
        // toast and closing the progress dialog.
        new File(FileUtils.getCachePath() + "doudou.apk").mkdirs();
        // Storage is already granted, so no explanation dialog appears and the latest dialog is
        // the progress one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        launch(HomeActivity.class);
        click(updateDialog());
        await(() -> "下载失败，请重新下载".equals(toast()));
        assertFalse(((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
    }

    @Test
    public void versionNotNewerIsOnlyLogged() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).versionCode = 20170322;
        launch(HomeActivity.class);
        await(() -> ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(l -> "已是最新版本".equals(l.msg)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addMenuScansWithCameraOrOpensSearch() {
        HomeActivity home = launch(HomeActivity.class);
        // The add menu is opened from tab 1, "消息".
        clickTab(home, 1);
        shadowOf(home).clickMenuItem(R.id.mi_remark);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.scan_account).performClick();
        assertEquals(CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Grant result 0 lets the scan screen start.
        home.onRequestPermissionsResult(HomeActivity.REQUEST_CODE_ASK_CAMERA, new String[]{CAMERA}, new int[]{0});
        assertEquals(ScanActivity.class.getName(), target(nextActivity()));

        shadowOf(home).clickMenuItem(R.id.mi_remark);
        // Opening search needs no permission, so SearchActivity starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_account).performClick();
        assertEquals(SearchActivity.class.getName(), target(nextActivity()));
    }
}
