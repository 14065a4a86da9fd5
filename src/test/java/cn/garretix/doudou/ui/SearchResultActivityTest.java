package cn.garretix.doudou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import cn.garretix.doudou.util.SugarHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10, from a signed-in Home: scan or search an account, then add it. */
public class SearchResultActivityTest extends AppTest {
    private HomeActivity home;

    @Before
    public void signedInHome() {
        signIn("13912345678");
        home = launch(HomeActivity.class);
    }

    private void menu(int entry) {
        shadowOf(home).clickMenuItem(R.id.mi_remark);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
    }

    /** Shows the picture to the scanner Home opened, then gives Home its result. */
    private void scan(Bitmap picture) {
        Intent request = nextActivity();
        ScanActivity scan = launch(ScanActivity.class, request);
        ((CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .onPicture(picture);
        assertTrue(scan.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(scan).getResultCode(),
                shadowOf(scan).getResultIntent());
    }

    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100);
        int[] pixels = new int[100 * 100];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 100, i / 100) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888);
    }

    private static int found(Intent intent) {
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        return intent.<Account>getParcelableExtra("account").getId();
    }

    @Test
    public void scannedAccountCodeOpensItsResult() throws Exception {
        menu(R.id.scan_account);
        String[] camera = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, camera[0]);
        nextActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        home.onRequestPermissionsResult(HomeActivity.REQUEST_CODE_ASK_CAMERA, camera, new int[]{0});
        scan(qr("kl:13800000002"));
        assertEquals(2, found(nextActivity()));
    }

    @Test
    public void otherTextOrNoCodeToastsAndBackCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(R.id.scan_account);
        scan(qr("13800000002"));
        assertEquals("无效的二维码", toast());
        menu(R.id.scan_account);
        scan(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        assertEquals("解析二维码失败", toast());
        ScanActivity scan = launch(ScanActivity.class);
        scan.findViewById(R.id.rl_back).performClick();
        assertTrue(scan.isFinishing());
    }

    private SearchActivity search;

    private void search(String number) {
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
        Intent result = nextActivity();
        assertEquals(2, found(result));
        assertTrue(search.isFinishing());
        SearchResultActivity add = launch(SearchResultActivity.class, result);
        add.findViewById(R.id.btn_add).performClick();
        assertEquals("李四", SugarHelper.find(Contact.class, "account_id = ?", "2").getName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void emptyNumberSendsNothingAndUnknownToasts() throws Exception {
        search("");
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(300);
        idleFor(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(search.findViewById(R.id.txt_number).hasFocus());
        search("19999999999");
        await(() -> "不存在此用户".equals(toast()));
        assertTrue(!search.isFinishing());
    }

    private static SearchResultActivity result(Account account) {
        return launch(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("account", account));
    }

    @Test
    public void addUpdatesTheStoredContactKeepsAGrantAndRefusesYourself() {
        new Contact(3, "80000001", "旧名", null).save();
        result(new Account(3, "80000001", null, "客厅电视", 0L)).findViewById(R.id.btn_add).performClick();
        List<Contact> contacts = Contact.listAll(Contact.class);
        assertEquals(1, contacts.size());
        assertEquals("客厅电视", contacts.get(0).getName());
        await(() -> StbMontedStatus.has(3));

        SearchResultActivity me = result(new Account(1, "13912345678", "13912345678", "", 0L));
        me.findViewById(R.id.btn_add).performClick();
        assertEquals("不能添加自己为好友", toast());
        assertTrue(me.isFinishing());
        assertEquals(1, Contact.count(Contact.class));
    }
}
