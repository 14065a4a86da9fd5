/*
 * Detail screen for an account found by search. It reads account_id from the launching intent and
 * fetches that account from the server. It then refreshes the Rong user cache and fills the
 * portrait, name and number views. From the more button, a popup lets the user save the account as
 * a local Contact and sets result code 2 for the caller; the call button starts a one-to-one video
 * call. View changes from server callbacks are posted through runOnUiThread, so they work on
 * whichever thread the callback runs.
 */
package cn.garretix.doudou.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.response.AccountResponse;
import cn.garretix.doudou.util.ErrCodeMessage;
import cn.garretix.doudou.util.SugarHelper;

import com.bumptech.glide.Glide;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/*
 *  搜索出来的联系人详细信息显示界面
 */
public class AddPersonDetailActivity extends AppCompatActivity {
    private static final String TAG = "DetailActivity";

    @OnClick(R.id.btn_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.btn_more)
    void onClickMore(View v) {
        // The menu's add item needs the account, so it opens only once the account has arrived.
        if (account == null) return;
        View contentView = LayoutInflater.from(AddPersonDetailActivity.this).inflate(
                R.layout.popup_add_person, null);
        // The popup is half the display width and as tall as its content; the last argument makes
        // it focusable so it takes touch and key input.
        final PopupWindow popupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Gives the popup a background drawable, which PopupWindow relies on in older Android
        // releases to close on an outside touch or back press.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(btnMore);
        LinearLayout updateName = (LinearLayout) contentView.findViewById(R.id.update_name);
        updateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up a saved Contact with this account id first, so a second tap stores
                // nothing and shows a toast instead.
                Contact contact = SugarHelper.find(Contact.class, "account_id = ?", Integer.toString(account.getId()));
                if (null == contact) {
                    Contact newContact = new Contact(account);
                    newContact.save();
                } else {
                    Toast.makeText(AddPersonDetailActivity.this, "已经添加，无需再添加", Toast.LENGTH_SHORT).show();
                }
                // Result 2 is set whether or not a contact was added. ConversationActivity opens
                // this screen with request code 2 and reloads its title when it gets this result.
                setResult(2);
                popupWindow.dismiss();
            }
        });
    }

    @OnClick(R.id.btn_call)
    void onClickCall() {
        // 开始单聊视频通话
        RongCallSession currentCallsession = RongCallClient.getInstance().getCallSession();
        // Only one call may run at a time. With an existing call session, the user gets a toast
        // and stays on this screen.
        if (currentCallsession == null) {
            // The callee's Rong id is the account id as a string, e.g. 42 becomes "42". This
            // screen closes once the call screen is launched.
            RongCallKit.startSingleCall(AddPersonDetailActivity.this, accountId + "", RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
            finish();
        } else {
            Toast.makeText(this, "正在通话中，请稍后再播...", Toast.LENGTH_SHORT).show();
        }
    }

    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.lbl_number)
    TextView numberView;
    @BindView(R.id.lbl_name)
    TextView nameView;
    @BindView(R.id.btn_more)
    ImageButton btnMore;
    private WebApi webApi;
    /**
     * Taken from the intent; 0 means the extra was missing.
     */
    int accountId;
    /**
     * Filled by onGetAccount when the server reply arrives.
     */
    private Account account;
    private Contact contact;

    /**
     * Reads the shared WebApi during construction, so AppContext.instance() must already exist
     * when the system creates this activity.
     */
    public AddPersonDetailActivity() {
        this.webApi = AppContext.instance().getWebApi();
    }

    private void handleIntent(Intent intent) {
        accountId = intent.getIntExtra("account_id", 0);
        // With no id there is nothing to load, so the screen closes before any request is sent.
        if (accountId == 0) {
            finish();
        } else {
            webApi.getAccount(accountId, new HttpClient.Callback<AccountResponse>() {
                @Override
                public void onSuccess(AccountResponse response) {
                    onGetAccount(response.getAccount());
                }

                @Override
                public void onFailure(int code, String message) {
                    Log.e(TAG, message);
                    // An ErrCodeMessage is built with this activity before its static getErrCode
                    // turns the numeric code into the toast text.
                    new ErrCodeMessage(AddPersonDetailActivity.this);
                    toast(ErrCodeMessage.getErrCode(code));
                }
            });
        }
    }
    private void onGetAccount(final Account account) {
        this.account = account;
        // Updates Rong's cached info for this account so chat and call screens show its current
        // name and portrait. The portrait address is built from the account id and its portrait
        // timestamp.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + account.getId(), account.getDisplayName(),
                Uri.parse(AppContext.instance().getHeadImg(account.getId(), account.getPortraitTs()))));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Glide crops the portrait to fill the view and shows ic_head_img if loading
                // fails.
                Glide.with(AddPersonDetailActivity.this).load(AppContext.instance().getHeadImg(account)).centerCrop()
                        .error(R.drawable.ic_head_img).into(headImg);
                nameView.setText(account.getDisplayName());
                numberView.setText(account.getNumber());
            }
        });
    }
    /**
     * This activity extends AppCompatActivity rather than BaseActivity, so it keeps its own copy
     * of the main-thread toast.
     */
    private void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddPersonDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Views must be inflated and bound before handleIntent, because its callbacks write into
        // the bound views.
        ButterKnife.bind(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
