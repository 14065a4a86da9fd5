/*
 * Looks up an account by the number typed into txt_number. The search button sends the number
 * through webApi.searchAccount. A match closes this screen and opens SearchResultActivity with the
 * account under the "account" extra; no match shows a toast, and a request failure shows a network
 * error toast.
 */
package cn.garretix.doudou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.SearchAccountResponse;
import cn.garretix.doudou.util.ErrCodeMessage;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";
    @BindView(R.id.txt_number)
    EditText numberView;

    private WebApi webApi = AppContext.instance().getWebApi();

    @OnClick(R.id.btn_search)
    void onClickSearch() {
        String number = numberView.getText().toString();
        // Empty input moves focus to the field and sends no request.
        if (number == null || number.isEmpty()) {
            numberView.requestFocus();
            return;
        }

        webApi.searchAccount(number, new HttpClient.Callback<SearchAccountResponse>() {
            @Override
            public void onSuccess(SearchAccountResponse response) {
                if (response.found()) {
                    // This screen is finished before the result screen starts, so going back from
                    // the result does not return here.
                    finish();
                    Intent it = new Intent(SearchActivity.this, SearchResultActivity.class);
                    // The key "account" must match the one SearchResultActivity.handleIntent
                    // reads.
                    it.putExtra("account", response.getAccount());
                    startActivity(it);
                } else {
                    toast("不存在此用户");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, message);
                new ErrCodeMessage(SearchActivity.this);
                Toast.makeText(SearchActivity.this,"网络故障，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initTitle("新增联系人");
        initBackButton();
    }
}
