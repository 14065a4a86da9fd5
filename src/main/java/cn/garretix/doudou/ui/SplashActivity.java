/*
 * Routes the user from the splash screen once a one-second delay set in onResume has passed. With
 * a positive stored account id it signs in silently using the device id; without one it reads a
 * saved "login" flag and opens the login or guide screen. After a silent sign-in, the next screen
 * is chosen only by RongConnected or RongNotConnected events from EventBus. The activity is
 * registered for these events only between onResume and onPause.
 */
package cn.garretix.doudou.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.event.RongConnected;
import cn.garretix.doudou.event.RongNotConnected;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.response.ErrCode;
import cn.garretix.doudou.response.LoginResponse;
import cn.garretix.doudou.util.CheckNetwork;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动闪屏界面
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Created while the activity is constructed on the main thread, so the delayed routing steps
     * run there; onPause clears whatever is still queued.
     */
    private Handler handler = new Handler();

    /**
     * Re-read on every onResume; any value above zero counts as a stored account and selects the
     * silent sign-in path.
     */
    private int accountId;

    /**
     * Finishing after the start keeps the splash screen out of the back stack, so Back from the
     * next screen does not return here.
     */
    private void switchTo(Intent intent){
        startActivity(intent);
        finish();
    }

    /**
     * The sign-in only records a login result; it never opens the home screen itself, which waits
     * for onRongConnected.
     */
    private void silentLogin(int accountId){
        TelephonyManager tm = (TelephonyManager)SplashActivity.this.getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        AppContext.instance().getWebApi().signin1(Integer.toString(accountId), deviceId, new HttpClient.Callback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        AppContext.instance().setLoginResult(response.getAccount(), response.getToken());
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        // Failures fall into three cases: a rejected login, a usable stored token,
                        // or no token at all.
                        Log.e(TAG, msg + "-----" + code);
                        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
                        String token = pref.getString("token", "");

                        // ERR_LOGIN_FAILED goes straight to the login screen without looking at
                        // the stored token.
                        if (code== ErrCode.ERR_LOGIN_FAILED){
                            Toast.makeText(SplashActivity.this, getString(R.string.back_login),Toast.LENGTH_SHORT).show();
                            switchTo(new Intent(SplashActivity.this, LoginActivity.class));
                        }
                        else if (!TextUtils.isEmpty(token)) {
                            // Both branches set the same login result; only with the network up is
                            // the failure reported, using the socket-timeout message.
                            if(CheckNetwork.checkNetworkAvailable(SplashActivity.this)) {
                                AppContext.instance().setLoginResult(AppContext.instance().getAccounts(), token);
                                Toast.makeText(SplashActivity.this, getString(R.string.is_err_socketTimeout), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                AppContext.instance().setLoginResult(AppContext.instance().getAccounts(), token);
                            }
                        } else {
                            // No stored token leaves nothing to fall back on, so the user must
                            // sign in by hand.
                            switchTo(new Intent(SplashActivity.this, LoginActivity.class));
                            Toast.makeText(SplashActivity.this, getString(R.string.is_token_incorrect),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * No thread mode is given, so this runs on whichever thread posts the event.
     */
    @Subscribe
    public void onRongConnected(RongConnected event) {
        Log.d(TAG, "onRongConnected");
        switchTo(new Intent(this, HomeActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRongNotConnected(RongNotConnected event) {
        Log.d(TAG, "onRongNotConnected: " + event.getMessage());
        // Only the exact message "Incorrect token" sends the user to the login screen; any other
        // failure keeps the splash screen open with an error toast.
        if(event.getMessage().equals("Incorrect token")){
            switchTo(new Intent(this, LoginActivity.class));
            Toast.makeText(this, getString(R.string.is_token_incorrect), Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this, getString(R.string.ERR_INVOKE), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        // onResume posts the delayed step again, so the one still pending is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // For example, 0 or a negative id takes the else branch, and 5 schedules silentLogin(5).
        accountId = AppContext.instance().getPrefAccountId();
        if (accountId > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    silentLogin(accountId);
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences preferences =  getSharedPreferences("user", MODE_PRIVATE);
                    boolean isLogin = preferences.getBoolean("login", false);
                    // A saved true flag means the user has been through login before, so the guide
                    // screens are skipped.
                    if(isLogin){
                        switchTo(new Intent(SplashActivity.this, LoginActivity.class));
                    }else{
                        switchTo(new Intent(SplashActivity.this, Guide1Activity.class));
                    }
                }
            }, 1000);
        }
    }
}
