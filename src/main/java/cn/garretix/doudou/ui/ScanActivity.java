/*
 * Puts a CaptureFragment into fl_my_container and converts its decode callback into an activity
 * result. Success and failure both end in finishWith, so the caller always gets RESULT_OK and must
 * read the result type in the extras to tell which happened. The back button ends the activity
 * with no result set.
 */
package cn.garretix.doudou.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garretix.doudou.R;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * Hosts the QR capture and returns its outcome to the caller: result_type 1 with the decoded
 * result_string, or result_type 2 when decoding failed.
 */
public class ScanActivity extends AppCompatActivity {
    /**
     * This runs only because ButterKnife.bind is called in onCreate.
     */
    @OnClick(R.id.rl_back)
    void onClickBack() {
        finish();
    }

    private CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, result);
            finishWith(bundle);
        }

        @Override
        public void onAnalyzeFailed() {
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            // On failure the result string is set to empty rather than left out, so callers can
            // read it without a null check.
            bundle.putString(CodeUtils.RESULT_STRING, "");
            finishWith(bundle);
        }
    };

    /**
     * Both callbacks funnel into this method. Setting the result before finish is what lets the
     * caller receive it.
     */
    private void finishWith(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Bind only after setContentView, since rl_back must already be in the view tree.
        ButterKnife.bind(this);
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // replace, rather than add, keeps a single capture fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }
}
