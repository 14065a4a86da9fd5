/*
 * Covers adding an account from a signed-in Home, either by scanning a QR code or by searching a
 * number, and then the result screen's add button. Each test starts from signedInHome and reaches
 * the scanner or the search screen through menu, which opens Home's remark menu and clicks an
 * entry in its popup. scan draws a QR code onto a bitmap, hands it to ScanActivity's capture
 * fragment and passes the scanner's result back to Home. search reuses one SearchActivity across
 * its calls. Added contacts are checked through the stored Contact records.
 */
package cn.garretix.doudou.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.bean.StbMontedStatus;
import cn.garretix.doudou.response.Account;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10, from a signed-in Home: scan or search an account, then add it. */
public class SearchResultActivityTest extends AppTest {
    private HomeActivity home;
    private SearchActivity search;

    @Before
    public void signedInHome() {
        signIn("13912345678");
        home = launch(HomeActivity.class);
    }

    private void menu(int entry) {
        // The menu item opens a popup window, and the entry is clicked inside the popup's content
        // view.
        shadowOf(home).clickMenuItem(R.id.mi_remark);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
    }

    /** Shows the text's QR code (null: none) to the scanner opened. */
    private void scan(String text) throws Exception {
        // Pixels never set stay transparent, so with null text the picture holds no code at all.
        Bitmap picture = Bitmap.createBitmap(99, 99, Bitmap.Config.ARGB_8888);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 99, 99);
            // i walks the 99x99 grid row by row, with x as i % 99 and y as i / 99. For example, i
            // = 100 is (1, 1). Dark modules become opaque black and the rest -1, which is opaque
            // white.
            for (int i = 0; i < 99 * 99; i++) {
                picture.setPixel(i % 99, i / 99, code.get(i % 99, i / 99) ? 0xFF000000 : -1);
            }
        }
        // The scanner intent that Home started is kept as the request to answer later.
        Intent request = nextActivity();
        ScanActivity scan = launch(ScanActivity.class, request);
        ((CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .onPicture(picture);
        // Passes the scanner's result code and intent to Home's onActivityResult for that request.
        shadowOf(home).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void scannedAccountCodeOpensItsResult() throws Exception {
        menu(R.id.scan_account);
        // Home asked for the camera before opening the scanner.
        String[] camera = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, camera[0]);
        // Discards the permission screen's intent, so the next intent read is the scanner's.
        nextActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // The granted result is fed back by hand with Home's camera request code.
        home.onRequestPermissionsResult(HomeActivity.REQUEST_CODE_ASK_CAMERA, camera, new int[]{0});
        scan("kl:13800000002");
        // A code carrying the kl: prefix resolves to account 2.
        assertEquals(2, nextActivity().<Account>getParcelableExtra("account").getId());
    }

    @Test
    public void otherTextOrNoCodeToastsAndBackCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(R.id.scan_account);
        // The same number without the prefix is refused as an invalid code, and an empty picture
        // fails to decode.
        scan("13800000002");
        assertEquals("无效的二维码", toast());
        menu(R.id.scan_account);
        scan(null);
        assertEquals("解析二维码失败", toast());
        ScanActivity scan = launch(ScanActivity.class);
        scan.findViewById(R.id.rl_back).performClick();
        assertTrue(scan.isFinishing());
    }

    private void search(String number) {
        // Only the first call opens the search screen from the menu, and later calls type into the
        // same screen.
        if (search == null) {
            menu(R.id.add_account);
            search = launch(SearchActivity.class, nextActivity());
        }
        ((EditText) search.findViewById(R.id.txt_number)).setText(number);
        search.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void foundNumberOpensItsResultWhereAddStoresIt() {
        search("13800000002");
        Intent found = nextActivity();
        assertEquals(2, found.<Account>getParcelableExtra("account").getId());
        SearchResultActivity result = launch(SearchResultActivity.class, found);
        // Opening the result screen finishes the search screen behind it.
        assertTrue(search.isFinishing());
        result.findViewById(R.id.btn_add).performClick();
        assertEquals("李四", Contact.first(Contact.class).getName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void emptyNumberSendsNothingAndUnknownToasts() throws Exception {
        // Real time passes and the looper drains, yet no toast appears, so an empty number sends
        // no request and focus returns to the field.
        search("");
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(300);
        idleFor(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(search.findViewById(R.id.txt_number).hasFocus());
        search("19999999999");
        // An unknown number goes to the backend, so its toast is awaited.
        await(() -> "不存在此用户".equals(toast()));
    }

    private static SearchResultActivity result(int id, String number, String name) {
        // Builds the result screen straight from an Account, skipping the search.
        return launch(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchResultActivity.class).putExtra("account", new Account(id, number, null, name, 0L)));
    }

    @Test
    public void addUpdatesAContactKeepsAGrantAndRefusesYourself() {
        // A saved contact with id 3 has an old name, and adding it again overwrites that name
        // instead of adding a second row.
        new Contact(3, "80000001", "旧名", null).save();
        result(3, "80000001", "客厅电视").findViewById(R.id.btn_add).performClick();
        assertEquals(1, Contact.count(Contact.class));
        assertEquals("客厅电视", Contact.first(Contact.class).getName());
        // The add also makes StbMontedStatus report id 3, which happens asynchronously.
        await(() -> StbMontedStatus.has(3));

        // This account's mobile matches the signed-in one, so the add is refused and the count
        // stays 1.
        SearchResultActivity me = result(1, "13912345678", "");
        me.findViewById(R.id.btn_add).performClick();
        assertEquals("不能添加自己为好友", toast());
        assertEquals(1, Contact.count(Contact.class));
    }
}
