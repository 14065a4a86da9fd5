/*
 * Signs a user in with a phone number and a verification code. The phone field is checked against
 * MOBILE_PHONE_PATTERN as soon as it holds 11 characters. Requesting a code starts a 60-second
 * countdown on the button, driven by a Handler. A successful sign-in stores the account and token
 * in AppContext and in the user preferences. The move to HomeActivity happens when a RongConnected
 * event arrives over EventBus, which this screen listens for only while resumed.
 */
package cn.garretix.doudou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.event.RongConnected;
import cn.garretix.doudou.event.RongNotConnected;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.response.JsonResponse;
import cn.garretix.doudou.response.LoginResponse;
import cn.garretix.doudou.util.ErrCodeMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.txt_input_validation_code)
    EditText inputValidationCode;

    @BindView(R.id.btn_get_verification_code) Button getVerificationCode;

    private EditText inputPhoneNumber;
    /**
     * Eleven digits in total: a three-digit prefix from the listed groups followed by eight
     * digits. Example: 13812345678 matches, while 12012345678 does not, since no group starts with
     * 12.
     */
    public  static final String MOBILE_PHONE_PATTERN ="^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|6|7|8]))\\d{8}$";

    public static boolean isMobile(String phoneNumber) {
        // Compiles the pattern on each call; matches requires the whole string to match, not just
        // a prefix.
        Pattern p = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    @OnClick(R.id.btn_get_verification_code)
    void onClickGetCode() {
        String phone = inputPhoneNumber.getText().toString().trim();
        if(phone != null && phone.length() == 11 ) {
            webApi.vcode(phone, new HttpClient.Callback<JsonResponse>() {
                @Override
                public void onSuccess(JsonResponse response) {
                    toast(getString(R.string.get_code_success));
                    // The countdown starts only after the server accepts the request.
                    startTimer();
                }

                @Override
                public void onFailure(int code, String message) {
                    // An ErrCodeMessage is constructed with this context before the static
                    // getErrCode lookup; the instance itself is not kept.
                    new ErrCodeMessage(LoginActivity.this  );
                        // ERR_INVOKE is shown as a network problem. Other codes are mapped to text
                        // by ErrCodeMessage.
                        if(code == HttpClient.ERR_INVOKE){
                            Toast.makeText(LoginActivity.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        }else{
                            toast(ErrCodeMessage.getErrCode(code));
                        }
                }
            });
        }else{
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            inputPhoneNumber.requestFocus();

        }
    }

    @OnClick(R.id.btn_login)
    void onClickLogin() {
        final String phoneNumber = inputPhoneNumber.getText().toString();
        // Only the length is checked here; the pattern check happens in the text watcher.
        if (phoneNumber == null || phoneNumber.isEmpty() ||  phoneNumber.length() != 11) {
            inputPhoneNumber.requestFocus();
            Toast.makeText(this, "输入的手机号码不正确！", Toast.LENGTH_SHORT).show();
            return;
        }
        String validationCode = inputValidationCode.getText().toString();
        if (validationCode == null || validationCode.isEmpty()) {
            toast(getString(R.string.login_phone_null));
            inputValidationCode.requestFocus();
            return;
        }

        TelephonyManager telephonyManager= (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission; the device ID is sent with the
        // sign-in.
        final String deviceId=telephonyManager.getDeviceId();
        webApi.signin(phoneNumber, validationCode,deviceId,new HttpClient.Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Saves the account and token in AppContext, then in the private user preferences
                // with commit, which writes synchronously. No navigation happens here;
                // HomeActivity is opened from onRongConnected.
                AppContext.instance().setLoginResult(response.getAccount(), response.getToken());
                Account account = response.getAccount();
                SharedPreferences preferences = LoginActivity.this.getSharedPreferences("user", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("number", account.getNumber());
                editor.putString("mobile", account.getMobile());
                editor.putString("name", account.getName());
                editor.putLong("portrait_ts", account.getPortraitTs());
                editor.putString("token", response.getToken());
                editor.commit();

            }

            @Override
            public void onFailure(int code, String message) {
                new ErrCodeMessage(LoginActivity.this);
                    if( code == HttpClient.ERR_INVOKE){
                        Toast.makeText(LoginActivity.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }else {
                        toast(ErrCodeMessage.getErrCode(code));
                    }
            }
        });

    }
    private Handler handler = new Handler();

    private WebApi webApi = AppContext.instance().getWebApi();

    /**
     * Seconds left on the countdown; 0 when no countdown is running.
     */
    private int timeLeft = 0;
    /**
     * Each run decrements first, then reschedules itself one second later while time remains.
     * Starting from 60, the button shows 59s down to 1s, and on the 60th run the label is restored
     * and the button is enabled again.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            --timeLeft;
            if (timeLeft > 0) {
                getVerificationCode.setText(timeLeft + "s");
                handler.postDelayed(this, 1000);
            } else {
                getVerificationCode.setText(getString(R.string.login_get_validation_code));
                getVerificationCode.setEnabled(true);
            }
        }
    };

    /**
     * Runs on the UI thread because it is called from the HTTP success callback and touches the
     * button.
     */
    private void startTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeLeft = 60;
                getVerificationCode.setEnabled(false);
                handler.postDelayed(timer, 1000);
            }
        });
    }

    private static final String TAG = "LoginActivity";

    /**
     * Finishes this screen before starting the next one, so back from the new screen does not
     * return here.
     */
    private void switchTo(Intent intent) {
        finish();
        startActivity(intent);
    }

        /**
         * Declared without a thread mode, so it runs on the posting thread.
         */
        @Subscribe
    public void onRongConnected(RongConnected e) {
        Log.d(TAG, "onRongConnected");
        switchTo(new Intent(LoginActivity.this, HomeActivity.class));
    }

    /**
     * Shows the ERR_INVOKE message on the main thread when the connection fails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRongNotConnected(RongNotConnected e) {
        Log.d(TAG, "onRongNotConnected: " + e.getMessage());
        toast(getString(R.string.ERR_INVOKE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitle("登录");
        inputPhoneNumber = (EditText)findViewById(R.id.txt_input_phone_num);
        // Once exactly 11 characters are present, the text is matched against
        // MOBILE_PHONE_PATTERN. A mismatch shows an error and clears the field, which triggers
        // this watcher again with length 0.
        inputPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()==11){
                    String inputPhoneNumberNum = s.toString().trim();
                    if(!isMobile(inputPhoneNumberNum)){
                        Toast.makeText(LoginActivity.this, getString(R.string.login_input_phone_err), Toast.LENGTH_SHORT).show();
                        inputPhoneNumber.requestFocus();
                        inputPhoneNumber.setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The OnClick handlers and bound fields are wired only by this call.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        // Registration follows onResume and onPause, so RongConnected and RongNotConnected events
        // are received only while this screen is in the foreground.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen, which it would otherwise keep updating.
        handler.removeCallbacks(timer);
        super.onDestroy();
    }
}
