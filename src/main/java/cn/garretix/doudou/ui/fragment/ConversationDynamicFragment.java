/*
 * Shows the IM library's conversation list and serves as the library's user info provider.
 * createView registers this object and adds a ConversationListFragment into the inflated layout.
 * getUserInfo answers from the logged-in account or the local Contact table; for unknown ids it
 * returns null and has getAccount request the account, whose result onGetAccount pushes into the
 * library's user cache.
 */
package cn.garretix.doudou.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.response.AccountResponse;
import cn.garretix.doudou.util.SugarHelper;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationDynamicFragment extends BaseFragement implements RongIM.UserInfoProvider {


    private static final String TAG = "ConversationDynFragment";
    private WebApi webApi;
    private Account tempAccount;

    public ConversationDynamicFragment() {
        webApi = AppContext.instance().getWebApi();
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_home_conversations, container, false);
        //设置用户信息获取接口
        RongIM.setUserInfoProvider(this, true);
        // BaseFragement calls createView only while no view is cached, so the provider
        // registration and the list fragment are set up once per instance.
        create();

        return view;
    }

    /**
     * fragment 的使用流程
     * 1:使用getSupportFragmentManager 获取 fragment
     */
    private void create() {
        ConversationListFragment fragment = new ConversationListFragment();

        // Builds a conversationlist URI under the app's package name, with the private
        // conversation type's name as a query parameter set to false.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .build();

        fragment.setUri(uri);

        // The transaction uses the activity's manager and commit only schedules it, so it runs
        // after createView has returned the view holding the container.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_converstion_list, fragment);
        transaction.commit();
    }

    /**
     * RongIM.setUserInfoProvider 调用
     * UserInfoProvider.getUserInfo
     *
     * @param accountId 用户 id
     * @return 用户信息,本地没有时返回 null 并从网络获取
     */
    @Override
    public UserInfo getUserInfo(String accountId) {

        UserInfo userInfo = null;


        // The stored id is turned into text to compare with the requested id, e.g. 42 becomes
        // "42".
        String userId = AppContext.instance().getPrefAccountId() + "";
        if (accountId.equals(userId)) {
            //首先获取自己的信息
            //显示我的信息
            userInfo = new UserInfo(accountId, AppContext.instance().getAccount().getName() + "",
                    Uri.parse(AppContext.instance()
                            .getHeadImg(Integer.parseInt(accountId), System.currentTimeMillis())));
        } else {
            //allContacts联系人中查找
            Contact contact = SugarHelper.find(Contact.class, "account_id = ?", accountId);
            // With no local contact, null is returned now and the name and portrait arrive later
            // through onGetAccount.
            if (contact == null) {
                //直接从网络上查找
                getAccount(accountId);
            } else {

                //显示联系人信息
                userInfo = new UserInfo(accountId, contact.getDisplayText(),
                        Uri.parse(AppContext.instance().getHeadImg(Integer.parseInt(accountId), System.currentTimeMillis())));
            }
        }
        return userInfo;
    }


    private void getAccount(String targetId) {
        int accountId = 0;
        try {
            // If targetId is not a number, the error is logged and the request is still sent with
            // 0.
            accountId = Integer.valueOf(targetId);
        } catch (Exception e) {
            Log.e(TAG, "getAccount: " + e);
        }
        webApi.getAccount(accountId, new HttpClient.Callback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                onGetAccount(response.getAccount());
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, message);
            }
        });
    }

    private void onGetAccount(Account account) {
        // The local paths in getUserInfo pass the current time to getHeadImg; this one passes the
        // account's portrait timestamp.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(account.getId() + "",
                account.getDisplayName(), Uri.parse(
                AppContext.instance().getHeadImg(account.getId(), account.getPortraitTs()))));
    }
}
