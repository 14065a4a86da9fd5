/*
 * Dial pad that builds a number from its key buttons and calls the account it finds. dial searches
 * the number through the web API. The HttpClient callback then starts a single video call only
 * when an account was found and no call is already in progress. Every other outcome ends in a
 * toast.
 */
package cn.garretix.doudou.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.response.SearchAccountResponse;
import cn.garretix.doudou.util.ErrCodeMessage;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;

/**
 * Dial pad: the typed number is looked up and the account found gets a video call.
 */
public class KeyPadFragment extends Fragment {
    private static final String TAG = "KeyPadFragment";

    private TextView numberView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_home_keypad, container, false);
        numberView = (TextView) view.findViewById(R.id.lbl_dial_number);
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key appends its own label, so the layout's button text decides which
                // character is typed.
                numberView.append(((Button) v).getText());
            }
        };
        // Every button in the rows of "keys" types its own text.
        ViewGroup keys = (ViewGroup) view.findViewById(R.id.keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            // Every child of keys is cast to a ViewGroup and treated as a row. A plain view placed
            // directly under keys would fail this cast.
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(keyListener);
            }
        }
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence number = numberView.getText();
                // On an empty number the delete key does nothing; otherwise it removes one
                // character from the end.
                if (number.length() > 0) {
                    numberView.setText(number.subSequence(0, number.length() - 1));
                }
            }
        });
        view.findViewById(R.id.btn_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial(numberView.getText().toString());
            }
        });
        return view;
    }

    private void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void dial(String number) {
        // An empty number sends no request.
        if (number.isEmpty()) {
            return;
        }
        AppContext.instance().getWebApi().searchAccount(number, new HttpClient.Callback<SearchAccountResponse>() {
            @Override
            public void onSuccess(SearchAccountResponse response) {
                if (!response.found()) {
                    toast("不存在此用户");
                } else if (RongCallClient.getInstance().getCallSession() == null) {
                    // The callee is addressed by the found account's numeric id, turned into a
                    // string.
                    RongCallKit.startSingleCall(getActivity(), "" + response.getAccount().getId(),
                            RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                } else {
                    toast("正在通话中，请稍后再播...");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // The raw message is only logged. The user sees the text that ErrCodeMessage maps
                // from the code.
                Log.e(TAG, message);
                new ErrCodeMessage(getActivity());
                toast(ErrCodeMessage.getErrCode(code));
            }
        });
    }
}
