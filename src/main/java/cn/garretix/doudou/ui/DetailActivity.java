/*
 * Shows one locally stored contact, chosen by the "account_id" intent extra, and lets the user
 * call it, monitor it, change its remark or delete it. onCreate binds the views and then calls
 * handleIntent, which loads the local Contact and asks the web API for the current account.
 * onGetAccount merges that account into the contact, refreshes the chat user cache and the header
 * views, and for accounts where isStb() is true asks the server whether monitoring is allowed. The
 * options popup opens dialogs that initDialogs builds once, so contact must already be set. Result
 * code 2 reports a deletion and 3 a remark change.
 */
package cn.garretix.doudou.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import cn.garretix.doudou.bean.StbMontedStatus;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.response.AccountResponse;
import cn.garretix.doudou.response.DataResponse;
import cn.garretix.doudou.util.ErrCodeMessage;
import cn.garretix.doudou.util.SugarHelper;

import com.bumptech.glide.Glide;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailActivity extends AppCompatActivity {
    private static final String TAG = "DetailActivity";
    @BindView(R.id.btn_monitoring)
    LinearLayout btnMonitoring;
    @BindView(R.id.btn_more)
    ImageButton btnMore;
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.lbl_name)
    TextView nameView;
    @BindView(R.id.lbl_number)
    TextView numberView;

    /**
     * Taken from the app singleton when the activity object is created; both the account fetch and
     * the monitoring query go through it.
     */
    private WebApi webApi = AppContext.instance().getWebApi();

    /**
     * Set only in handleIntent; every click handler and both dialogs read it, so they work only
     * after the lookup succeeded.
     */
    private Contact contact;

    @OnClick(R.id.btn_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.btn_more)
    void onClickMore(View button) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup, null);

        // The popup is half the display width and focusable (last argument true); a background
        // drawable is set so that touches outside it can dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, (getWindowManager().getDefaultDisplay().getWidth()) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(btnMore);

        LinearLayout updateName = (LinearLayout) contentView.findViewById(R.id.update_name);
        updateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog already exists from onCreate; the popup is closed so that only the
                // dialog stays on screen.
                markDlg.show();
                popupWindow.dismiss();
            }
        });
        LinearLayout deleteName = (LinearLayout) contentView.findViewById(R.id.delete_name);
        deleteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDlg.show();
                popupWindow.dismiss();
            }
        });
    }
    @OnClick(R.id.btn_call)
    void onClickCall() {
        // Only one call session may exist: a video call starts only when none is active, and the
        // screen then finishes so the call UI takes over. Otherwise a toast reports the ongoing
        // call.
        RongCallSession currentCallsession =  RongCallClient.getInstance().getCallSession();
        if( currentCallsession == null ) {
            RongCallKit.startSingleCall(this, Integer.toString(contact.getAccountId()), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
            finish();
        } else {
            Toast.makeText(this,  "正在通话中，请稍后再播...", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btn_monitoring)
    void onClickMonitoring() {
        // Same guard as onClickCall but starts a monitoring session; the button becomes visible
        // only after the server confirms monitoring for this account.
        RongCallSession currentCallsession =  RongCallClient.getInstance().getCallSession();
        if( currentCallsession == null ) {
            RongCallKit.startSingleMonitor(this, Integer.toString(contact.getAccountId()), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
            finish();
        } else {
            Toast.makeText(this,  "正在通话中，请稍后再播...", Toast.LENGTH_SHORT).show();
        }

    }

    private void handleIntent(final Intent intent) {
        // A missing extra gives the default 0, which counts as no contact and closes the screen.
        int accountId = intent.getIntExtra("account_id", 0);
        if (accountId == 0) {
            finish();
        } else {
            // An account that is not saved as a local contact also closes the screen, so server
            // data alone is never shown.
            contact = SugarHelper.find(Contact.class, "account_id = ?",
                    Integer.toString(accountId));
            if (contact == null) {
                finish();
            } else {
                // The request is asynchronous; results reach the UI through runOnUiThread in
                // onGetAccount and toast.
                webApi.getAccount(accountId, new HttpClient.Callback<AccountResponse>() {
                    @Override
                    public void onSuccess(AccountResponse response) {
                        onGetAccount(response.getAccount());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Log.e(TAG, message);
                         // An ErrCodeMessage is built with this activity before the static
                         // getErrCode turns the numeric code into the text shown.
                         new ErrCodeMessage(DetailActivity.this);
                        toast(ErrCodeMessage.getErrCode(code));

                    }
                });
            }
        }
    }

    private void onGetAccount(final Account account) {
        // Fresh server fields go into the local contact first, so the display text built below
        // reflects them.
        contact.update(account);
        // The chat library's cached name and head-image URI for this user id are replaced; the
        // image address is built from the account id and its portrait timestamp.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + account.getId(), account.getDisplayName(),
                Uri.parse(AppContext.instance().getHeadImg(account.getId(), account.getPortraitTs()))));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Glide crops the head image to the view and falls back to ic_head_img when
                // loading fails.
                Glide.with(DetailActivity.this).load(AppContext.instance().getHeadImg(account))
                        .centerCrop().error(R.drawable.ic_head_img).into(headImg);
                nameView.setText(contact.getDisplayText());
                numberView.setText(contact.getNumber());
            }
        });

        if (account.isStb()) {
            // The server is asked with the signed-in account id and this account's id; a true
            // answer shows the monitoring button.
            webApi.query(AppContext.instance().getPrefAccountId(), account.getId(), new HttpClient.Callback<DataResponse<Boolean>>() {
                @Override
                public void onSuccess(DataResponse<Boolean> response) {
                    // Local StbMontedStatus records follow the server answer: on true one is saved
                    // only if none exists, which avoids a duplicate; on false it is cleaned.
                    boolean has = StbMontedStatus.has(account.getId());
                    if (response.getData()) {
                        if (!has) {
                            new StbMontedStatus(account.getId()).save();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnMonitoring.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        StbMontedStatus.clean(account.getId());
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    toast(message);
                }
            });
        }
    }

    /**
     * Posts to the UI thread, so network callbacks can call it directly.
     */
    private void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Both dialogs are built once per activity and dismissed in onDestroy, so no dialog window
     * outlives the activity.
     */
    private AlertDialog delDlg;
    private AlertDialog markDlg;
    private void initDialogs() {
        delDlg = new AlertDialog.Builder(this)
                .setMessage("删除好友")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the local contact, returns result code 2 to the starting
                        // activity and closes this screen.
                        contact.delete();
                        setResult(2);
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // hide keeps the dialog object, so the popup can show it again later.
                        delDlg.hide();
                    }
                }).create();

        View view = LayoutInflater.from(this).inflate(R.layout.activity_change_name, null);
        final EditText markView = (EditText) view.findViewById(R.id.txt1);
        markView.setHint("请输入备注");
        // Starts with the current remark; a tap on the field clears it.
        markView.setText(contact.getMark());

        TextView markTitle = (TextView) view.findViewById(R.id.change_name_title);
        markTitle.setText("修改备注");

        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markView.setText("");
            }
        });
        markView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length limit depends on content: 15 for alphanumeric, 10 for Chinese
                Pattern p = Pattern.compile("[a-zA-Z0-9]*");
                // The limit is picked from the whole trimmed text after each change: "abc12" sets
                // 15 and "张三" sets 10. Empty text matches the first pattern and sets 15. Mixed
                // text matches neither and keeps the filter set last.
                Matcher m = p.matcher(markView.getText().toString().trim());
                if( m.matches() ) {
                    markView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                } else {
                    p = Pattern.compile("[\u4e00-\u9fa5]*");
                    if (p.matcher(markView.getText().toString().trim()).matches()) {
                        markView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The custom layout is used both as the dialog view and as the window content, and the
        // window wraps its content so the dialog takes the layout's size.
        markDlg = new AlertDialog.Builder(this).setView(view).create();
        Window window = markDlg.getWindow();
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button sure = (Button) view.findViewById(R.id.sure_button);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the remark, then pushes the new display text to the chat user cache;
                // result code 3 tells the starting activity that the remark changed.
                updateMark(markView.getText().toString());
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + contact.getAccountId(), contact.getDisplayText(),
                        Uri.parse(AppContext.instance().getHeadImg(contact.getAccountId()))));
                setResult(3);
                markDlg.hide();
            }
        });
        Button no = (Button) view.findViewById(R.id.no_button);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markDlg.hide();
            }
        });
    }

    /**
     * Persists at once and updates the shown name, whose text comes from getDisplayText and so
     * includes the remark.
     */
    private void updateMark(String mark) {
        contact.setMark(mark);
        contact.save();
        nameView.setText(contact.getDisplayText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);

        // handleIntent calls finish synchronously when the extra or the stored contact is missing,
        // which the check below relies on.
        handleIntent(getIntent());
        // Without a stored contact the screen is already finishing and has no dialogs to build.
        if (isFinishing()) return;

        initDialogs();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the early return in onCreate that skips initDialogs.
        if(delDlg != null) delDlg.dismiss();
        if(markDlg != null) markDlg.dismiss();
        super.onDestroy();
    }
}
