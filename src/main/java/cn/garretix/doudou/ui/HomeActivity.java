/*
 * Hosts the app's main screen: a four-page pager whose pages are built by position, with tab icons
 * and a custom action-bar title that follows the selected page and is hidden on the first page. On
 * create it reads the installed version code and asks the server for the latest version. If the
 * server's code is higher, a non-cancelable dialog leads to a download, which on API 23 and up
 * first asks for write-storage permission. The options menu opens a popup with scan and
 * add-account entries. Scanning passes a camera permission check, then ScanActivity, and its
 * result is parsed in onActivityResult and looked up through search. A sticky MoreLoginOut event
 * from EventBus leads to getVisibleFragment.
 */
package cn.garretix.doudou.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.event.MoreLoginOut;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.SearchAccountResponse;
import cn.garretix.doudou.response.Version;
import cn.garretix.doudou.response.VersionResponse;
import cn.garretix.doudou.ui.fragment.ContactsFragment;
import cn.garretix.doudou.ui.fragment.ConversationDynamicFragment;
import cn.garretix.doudou.ui.fragment.KeyPadFragment;
import cn.garretix.doudou.ui.fragment.MoreFragment;
import cn.garretix.doudou.ui.widget.BanViewPager;
import cn.garretix.doudou.util.CheckVersion;

import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppCompatActivity {
    private static final String TAG = "HomeActivity";
    /**
     * Request code for ScanActivity started for result; onActivityResult parses only results that
     * carry this code.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Permission request codes; onRequestPermissionsResult branches on these two values to either
     * start the scan or start the download.
     */
    public static final int REQUEST_CODE_ASK_CAMERA = 2;
    public static final int REQUEST_EXTERNAL_STORAGE=3;

    /**
     * Page positions used by the adapter's getItem; they must match the order of tabTitleRes and
     * tabIconRes, which are indexed by the same position.
     */
    private static final int TAB_NUMDIAL = 0;
    private static final int TAB_MSG = 1;
    private static final int TAB_CONTACT = 2;
    private static final int TAB_ME = 3;

    private WebApi webApi;

    /**
     * Installed version code, 0 until onCreate reads it; compared against the server's code in
     * isNewVersion.
     */
    private int versionCode;
    /**
     * Set by a successful version check; the storage-permission result reads its URL, so that
     * branch relies on the check having succeeded first.
     */
    private Version version;
    private CheckVersion checkVersion;
    /**
     * Indexed by pager position: supplies the page count, the tab titles and the action-bar title
     * text.
     */
    static final int[] tabTitleRes = {
            R.string.tab_num_dial,
            R.string.tab_msg,
            R.string.tab_contact,
            R.string.tab_me
    };

    /**
     * Tab icons, applied by index after setupWithViewPager creates the tabs, so its length must be
     * at least the tab count.
     */
    static final int[] tabIconRes = {
            R.drawable.ic_tab_dial,
            R.drawable.ic_tab_msg,
            R.drawable.ic_tab_contacts,
            R.drawable.ic_tab_me,
    };

    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.container) BanViewPager viewPager;

    /**
     * Set by initTitle and updated from onPageSelected.
     */
    TextView titleView;
    /**
     * Replaces the default action-bar title with the title_bar layout and starts with the bar
     * hidden, because the first page shows no action bar. Must run after setContentView, since it
     * needs the support action bar.
     */
    private void initTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = LayoutInflater.from(this).inflate(
                R.layout.title_bar, null);
        getSupportActionBar().setCustomView(view);
        ActionBar.LayoutParams lp = (ActionBar.LayoutParams) view
                .getLayoutParams();
        // Clears only the horizontal bits of the existing gravity and adds CENTER_HORIZONTAL,
        // keeping any vertical gravity.
        lp.gravity = lp.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK
                | Gravity.CENTER_HORIZONTAL;
        titleView = (TextView) view.findViewById(R.id.title);
        getSupportActionBar().hide();
    }

    /**
     * The web API is taken from the application singleton when the activity is constructed, so
     * AppContext must be ready before this activity is created.
     */
    public HomeActivity() {
        webApi = AppContext.instance().getWebApi();
    }

    /**
     * Looks up an account by number. On success it opens SearchResultActivity with the returned
     * account as the account extra; on failure it logs and toasts the server message.
     */
    private void search(String number) {
        webApi.searchAccount(number, new HttpClient.Callback<SearchAccountResponse>() {
            @Override
            public void onSuccess(SearchAccountResponse response) {
                Intent intent = new Intent(HomeActivity.this, SearchResultActivity.class);
                intent.putExtra("account", response.getAccount());
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, message);
                toast(message);
            }
        });
    }

    /**
     * Posts the toast to the UI thread, so it can be called from HTTP callbacks.
     */
    private void toast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the tab fragments (the contacts list) are handed on to them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // Any result type other than RESULT_SUCCESS is reported as a failed decode.
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    String result = bundle.getString(CodeUtils.RESULT_STRING);
                    // 格式 kl:号码
                    String[] parts = result.split(":");
                    if (parts.length == 2 && "kl".equals(parts[0])) {
                        Log.d(TAG, "解析结果: " + parts[1]);
                        search(parts[1]);
                    } else {
                        Toast.makeText(HomeActivity.this, "无效的二维码", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(HomeActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();

                }
            }
        }
    }//返回键返回桌面

    @Override
    public void onBackPressed() {

        // Back sends the whole task to the background instead of finishing, so this activity stays
        // alive behind other apps.
        this.moveTaskToBack(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
            // versionCode must be read before isNewVersion runs. If the lookup fails, it stays 0,
            // so any server version above 0 triggers the update prompt.
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            checkVersion =new CheckVersion(this);
            isNewVersion();

        // Registered here and unregistered in onDestroy, so the sticky MoreLoginOut event reaches
        // the activity for its whole lifetime, including an event posted before creation.
        EventBus.getDefault().register(this);

        initTitle();
        // Binds tabLayout and viewPager; both are used below, so this must come before any access
        // to them.
        ButterKnife.bind(this);

        // Turns off swipe paging, so pages change only through the tabs.
        viewPager.setNoScroll(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 2 sets the title to tab_contact and shows the action
                // bar; position 0 hides it with its animation turned off.
                titleView.setText(tabTitleRes[position]);
                if(position == 0){
                    getSupportActionBar().hide();
                    disableABCShowHideAnimation( getSupportActionBar());
                }else{
                    getSupportActionBar().show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for that position yet. getCount
                // limits positions to the four defined tabs, each of which maps to a fragment.
                Fragment fragment = null;
                if (position == TAB_MSG) {
                    fragment = new ConversationDynamicFragment();
                } else if (position == TAB_CONTACT) {
                    fragment = new ContactsFragment();
                } else if (position == TAB_ME) {
                    fragment = new MoreFragment();
                } else if (position == TAB_NUMDIAL) {
                    fragment = new KeyPadFragment();
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return tabTitleRes.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitleRes[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Icons are set after setupWithViewPager, which rebuilds the tabs from the adapter's page
        // titles, so icons set earlier would not survive.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(tabIconRes[i]);
        }

    }


    /**
     * 重写创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the popup menu resource; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.popup, menu);
        return true;
    }

    /*
        * 重写点击事件
        */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only mi_remark is handled, by anchoring the scan/add popup on the activity_home root
        // view. Returning false lets the framework continue its normal handling of the selection.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.mi_remark:
                showPopup(findViewById(R.id.activity_home));
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 扫帐号
     */
    public void scanAccount() {
        // From API 23 the camera permission is checked at run time. If it is missing, the answer
        // arrives in onRequestPermissionsResult with REQUEST_CODE_ASK_CAMERA, which starts the
        // scan when granted. Older versions start ScanActivity directly.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CODE_ASK_CAMERA);
            }else{
                Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }

        }else{
            Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }

    }

    /**
     * 添加帐号
     */
    public void addAccount() {
        // Opens SearchActivity without waiting for a result.
        Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * 显示popuwindow
     * @param view  window 视图控件
     */
     public void showPopup(View view){
         // The popup is half the display width and placed from the action-bar height h at x = 2h
         // and y = h/3 + h. Example: h = 168 px gives x 336 and y 56 + 168 = 224.
         WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         int height = wm.getDefaultDisplay().getHeight();
         int actionBar = getSupportActionBar().getHeight();
         Log.e(TAG,"屏幕高度"+height+"------"+"actionBar高度"+actionBar);
         View contentView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.popup_add,null);//自定义popupwindow
         // The final true makes the popup focusable.
         final PopupWindow popupWindow = new PopupWindow(contentView,getWindowManager().getDefaultDisplay().getWidth()/2, ViewGroup.LayoutParams.WRAP_CONTENT,true);
         popupWindow.setTouchable(true);
         popupWindow.setBackgroundDrawable(new BitmapDrawable());
         popupWindow.showAtLocation(view,Gravity.TOP,actionBar*2,actionBar/3+actionBar);

         // Each entry runs its action and then closes the popup.
         LinearLayout scanLinearLayout = (LinearLayout) contentView.findViewById(R.id.scan_account);
         scanLinearLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 scanAccount();
                 popupWindow.dismiss();
             }
         });


        LinearLayout addLinearLayout = (LinearLayout) contentView.findViewById(R.id.add_account);
        addLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAccount();
                popupWindow.dismiss();
            }
        });

     }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code asks for exactly one permission, so grantResults[0] is that
        // permission's answer. An interrupted request has none.
        if (requestCode==REQUEST_CODE_ASK_CAMERA){
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }else{
                Log.e(TAG,"onRequestPermissionsResult: 授权失败");
            }
        }else if(requestCode==REQUEST_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                // Resumes the download prompted by isNewVersion once storage permission is
                // granted; version was set by that check's success callback.
                checkVersion.isDownVersion(version.getUrl());

            }else{
                Log.e(TAG,"读取文件授权失败");
            }
        }
    }


    /**
     * Sticky, so an event posted before registration is still delivered when onCreate registers.
     * It runs on the main thread because getVisibleFragment shows a dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginOut(MoreLoginOut event){
        if(event != null) {
            String msg = event.message;
            // The returned fragment is not used; the call is made for the activity start and the
            // dialog it performs.
            this.getVisibleFragment();
            Log.e(TAG, msg);

        } else {
            Log.e(TAG, null);

        }
    }

    /**
     * 关闭actionBar的显示/隐藏动画
     * @param actionBar
     */
     public static void disableABCShowHideAnimation(ActionBar actionBar){
         try {
             actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class).invoke(actionBar, false);
         } catch (Exception e) {
             try {
                 Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                 mActionBarField.setAccessible(true);
                 Object icsActionBar = mActionBarField.get(actionBar);
                 Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                 mShowHideAnimationEnabledField.setAccessible(true);
                 mShowHideAnimationEnabledField.set(icsActionBar, false);
                 Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                 mCurrentShowAnimField.setAccessible(true);
                 mCurrentShowAnimField.set(icsActionBar, null);
             } catch (Exception ex) {
                 Log.e(TAG, ex.getMessage());
             }
         }
     }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Starts a HomeActivity intent, walks the fragment manager's fragments and logs the visible
     * ones, and shows a non-cancelable dialog from dlg_text_input.
     */
    public Fragment getVisibleFragment(){
        startActivity(new Intent(this,HomeActivity.class));
        List<Fragment> fragments =  getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if(fragment != null && fragment.isVisible()) {
                Log.e(TAG, fragment.getClass().getSimpleName());
            }

        View view = View.inflate(this,R.layout.dlg_text_input,null);
            AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view).setCancelable(false)
                .show();
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button button =(Button)view.findViewById(R.id.sure_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sure button calls AppContext's clearPref and rongClose, then finishes
                    // this activity and opens LoginActivity.
                    AppContext.instance().clearPref();
                    AppContext.instance().rongClose();
                    finish();
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                }
            });

                return fragment;
        }
        return null;
    }

    /**
     * 判断是否有新版本
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void isNewVersion(){
        // Asks the server for this package's latest version. When its code is above versionCode a
        // non-cancelable dialog leads to the download; otherwise only a log line is written.
        // Example: installed 5 and server 6 prompts, while server 5 does not.
        webApi.checkVersion(getPackageName(), new HttpClient.Callback<VersionResponse>() {
            @Override
            public void onSuccess(VersionResponse response) {
                version = response.getVersion();
                if(version.getCode()>versionCode){
                    new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("提示")
                            .setMessage("发现新版本，请更新!")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // On API 23 and up, write permission is requested
                                            // after an explanatory dialog, and the download
                                            // continues in onRequestPermissionsResult. If the
                                            // permission is already granted, or on older versions,
                                            // the download starts at once.
                                            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
                                                int permission= ActivityCompat.checkSelfPermission(HomeActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                                if(permission!=PackageManager.PERMISSION_GRANTED) {
                                                    new AlertDialog.Builder(HomeActivity.this)
                                                            .setMessage("需要读取文件权限。")
                                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                                                                }
                                                            })


                                                            .setCancelable(false)
                                                            .show();
                                                }else{
                                                    checkVersion.isDownVersion(version.getUrl());
                                                }

                                            }else{
                                                checkVersion.isDownVersion(version.getUrl());

                                            }
                                        }

                                    }).setCancelable(false).show();
                }else{
                    Log.e(TAG,getString(R.string.is_new_version));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed check is only logged; no prompt is shown.
                Log.e(TAG,message);
            }

        });

    }

}
