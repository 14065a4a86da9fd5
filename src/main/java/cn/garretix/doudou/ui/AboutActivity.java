/*
 * Shows the about screen, titled with the app name followed by the installed version name, with an
 * up button that closes it.
 */
package cn.garretix.doudou.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import butterknife.ButterKnife;

import cn.garretix.doudou.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String title = getString(R.string.app_name);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The title becomes the app name, a space, then versionName. If the package lookup
            // throws NameNotFoundException, the title stays as the bare app name.
            title += " " + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initTitle(title);
        initBackButton();
        ButterKnife.bind(this);
    }

}
