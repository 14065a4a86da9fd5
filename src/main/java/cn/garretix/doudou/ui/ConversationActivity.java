/*
 * Chat screen for one Rong IM conversation that registers itself as the SDK's conversation
 * behaviour listener. The other party's id comes from the targetId query parameter of the
 * launching URI. The header shows the saved Contact's text or, failing that, the display name
 * fetched from the server. Tapping another user's portrait opens a detail screen, and
 * onActivityResult then either closes this screen or reloads the title, depending on the request
 * and result codes.
 */
package cn.garretix.doudou.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import cn.garretix.doudou.util.SugarHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends FragmentActivity implements RongIM.ConversationBehaviorListener {

    private static final String TAG = "ConversationActivity";

    @OnClick(R.id.conversation_back)
    void onClickBack() {
        finish();
    }

    @BindView(R.id.txt1)
    TextView titleView;
    /**
     * Id of the last portrait clicked, kept so onActivityResult can reload the title for that
     * user.
     */
    private String userId;

    private WebApi webApi;

    public ConversationActivity() {
        this.webApi = AppContext.instance().getWebApi();
    }


    private void getAccount(String targetId) {
        // targetId must be a decimal integer; anything else makes Integer.valueOf throw
        // NumberFormatException.
        int accountId =  Integer.valueOf(targetId);
        webApi.getAccount(accountId, new HttpClient.Callback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                onGetAccount(response.getAccount());
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure is only logged, and the title keeps whatever the layout showed.
                Log.e(TAG, message);
            }
        });
    }
    private void onGetAccount(final Account account) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(account.getDisplayName());
            }
        });
    }


    private String mTargetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // Registered through RongIM's static setter, so the portrait and message callbacks below
        // go to this activity.
        RongIM.setConversationBehaviorListener(this);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        getIntentData(intent);
    }

    private void getIntentData(Intent intent) {

        // getData must not be null: the screen expects to be opened with a URI that carries
        // targetId.
        mTargetId = intent.getData().getQueryParameter("targetId");
        setActionBarTitle(mTargetId);

    }

    /**
     * 标题优先显示本地联系人名称，否则从服务器获取帐号名称
     */
    private void setActionBarTitle(String mTargetId) {
        Contact contact = SugarHelper.find(Contact.class, "account_id = ?", mTargetId);
        if (contact == null) {
            getAccount(mTargetId);
        } else {
            titleView.setText(contact.getDisplayText());
            }
    }

    /**
     * 头像点击
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        int prefAccountId = AppContext.instance().getPrefAccountId();


        // Stored before the branch so onActivityResult can reuse it; parseInt below throws if the
        // id is not numeric.
        userId = userInfo.getUserId();
        boolean isGoChat = true;
        // Clicking one's own portrait opens nothing and returns true. For anyone else a screen
        // opens and false is returned: non-contacts go to AddPersonDetailActivity with request 2,
        // saved contacts to DetailActivity with request 1.
        if (prefAccountId != Integer.parseInt(userId)) {
            Contact contact = SugarHelper.find(Contact.class, "account_id = ?", userId);
            if (null == contact) {
                Intent intent = new Intent(context, AddPersonDetailActivity.class);
                intent.putExtra("account_id", Integer.parseInt(userId));
                startActivityForResult(intent, 2);
                isGoChat = false;
            }else {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("account_id", Integer.parseInt(userId));
                startActivityForResult(intent, 1);
                isGoChat = false;
            }
        }
        return isGoChat;
    }


    /**
     * 头像长按
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Portrait long presses, message clicks, link clicks and message long presses are not
        // handled here; each of these callbacks only returns false.
        return false;
    }

    /**
     * 消息点击
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }



    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }
    /**
     * 消息长按
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When DetailActivity returns result 2 for request 1, this screen closes as well.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
        // Example: AddPersonDetailActivity sets result 2 after the user saves the contact. Request
        // 2 with result 2 then reloads the title, which now finds the Contact and shows its text
        // instead of the server name.
        if ((requestCode == 1 && resultCode == 3) || (requestCode == 2 && resultCode == 2)) {
            setActionBarTitle(userId);
        }
    }
}
