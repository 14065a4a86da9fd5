/*
 * Shared base for screens that use the support action bar. It offers a toast and a title update
 * that post themselves to the UI thread, a centered custom title view, and an up button that
 * finishes the activity. initTitle must run before updateTitle, because titleView exists only
 * after initTitle inflates it.
 */
package cn.garretix.doudou.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.doudou.R;

public class BaseActivity extends AppCompatActivity {

    protected void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void initTitle() {
        // getSupportActionBar returns null when the theme has no action bar, so these helpers need
        // a theme that provides one.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
        getSupportActionBar().setCustomView(view);
        // Read after setCustomView, because a view inflated with a null parent has no layout
        // params until the action bar attaches it.
        ActionBar.LayoutParams lp = (ActionBar.LayoutParams) view.getLayoutParams();
        // Clears only the horizontal gravity bits and then adds CENTER_HORIZONTAL, so any vertical
        // gravity is kept and the title sits centered.
        lp.gravity &= ~Gravity.HORIZONTAL_GRAVITY_MASK;
        lp.gravity |= Gravity.CENTER_HORIZONTAL;
        titleView = (TextView) view.findViewById(R.id.title);
    }

    private TextView titleView;

    protected void initTitle(String title) {
        initTitle();
        titleView.setText(title);
    }

    protected void initTitle(int titleRes) {
        initTitle();
        titleView.setText(titleRes);
    }

    protected void updateTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });
    }

    protected void initBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // This id comes from the up button that initBackButton turns on.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
