/*
 * Shows an account passed as the "account" extra and lets the user save it as a local Contact. On
 * open it loads the portrait, name and number. It then asks webApi.query about the signed-in
 * account's stored id and the shown id; when the answer is true, a StbMontedStatus row for the
 * shown id is stored unless one already exists. The add button refuses the user's own account;
 * otherwise it inserts or updates the Contact keyed by account_id and closes the screen.
 */
package cn.garretix.doudou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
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
import cn.garretix.doudou.response.DataResponse;
import cn.garretix.doudou.util.SugarHelper;

import com.bumptech.glide.Glide;

public class SearchResultActivity extends BaseActivity {
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.lbl_name)
    TextView nameView;
    @BindView(R.id.lbl_number)
    TextView numberView;

    private static final String TAG = "SearchResultActivity";

    private Account account;

    @OnClick(R.id.btn_add)
    void onClickAdd() {
        // Adding yourself is refused by comparing ids with the signed-in account held by
        // AppContext.
        if (account.getId() == AppContext.instance().getAccount().getId()) {
            Toast.makeText(this, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            try {
                // The lookup by account_id decides between inserting a new Contact and updating
                // the existing one, so one account never gets two rows.
                Contact contact = SugarHelper.find(Contact.class, "account_id = ?", Integer.toString(account.getId()));
                if (contact == null) {
                    contact = new Contact(account);
                    contact.save();
                } else {
                    contact.update(account);
                }
                finish();
            } catch (Exception e) {
                // On an exception the trace is printed and the screen stays open, since finish is
                // skipped.
                e.printStackTrace();
            }
        }
    }

    private void handleIntent(Intent intent) {
        account = intent.getParcelableExtra("account");
        // A missing extra closes the screen after a toast, before any view or request is set up.
        if (account == null) {
            Toast.makeText(this, "没有找到此用户", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Glide.with(this)
                    .load(AppContext.instance().getHeadImg(account))
                    .centerCrop()
                    .error(R.drawable.ic_head_img)
                    .into(headImg);
            nameView.setText(account.getDisplayName());
            numberView.setText(account.getNumber());
            WebApi webApi = AppContext.instance().getWebApi();
            int mobId = AppContext.instance().getPrefAccountId();
            // final because the callback below captures it.
            final int stbId = account.getId();
            webApi.query(mobId, stbId, new HttpClient.Callback<DataResponse<Boolean>>() {
                @Override
                public void onSuccess(DataResponse<Boolean> response) {
                    Log.d(TAG, "onSuccess: " + response.getData());
                    // getData is a Boolean that is unboxed here to take the branch.
                    if (response.getData()) {
                        StbMontedStatus stbMontedStatus = StbMontedStatus.fetch(stbId);
                        // Fetching first means at most one row is saved per stbId however often
                        // the screen opens.
                        if (stbMontedStatus == null) {
                            stbMontedStatus = new StbMontedStatus(stbId);
                            stbMontedStatus.save();
                        }
                    }
                }

                // A failed query is ignored; nothing is stored.
                @Override
                public void onFailure(int code, String message) {

                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);
        initTitle("查找");
        initBackButton();

        // handleIntent writes to the bound views, so it runs after ButterKnife.bind.
        handleIntent(getIntent());
    }
}
