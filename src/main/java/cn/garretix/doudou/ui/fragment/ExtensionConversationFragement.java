/*
 * Extends the IM library's conversation screen with a call button that starts a one-to-one video
 * call. initFragment reads the partner's id from the conversation URI's targetId parameter and
 * keeps it for the click handler.
 */
package cn.garretix.doudou.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garretix.doudou.R;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.fragment.ConversationFragment;

public class ExtensionConversationFragement extends ConversationFragment {


    private static final String TAG = "Extension";
    private String targetId;

    //当创建fragment 的布局会初始化一个 view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The button comes from the layout the superclass inflated, so that layout must contain a
        // LinearLayout with id call.
        LinearLayout call = (LinearLayout) view.findViewById(R.id.call);

        //使用自定义扩展功能点击进行私聊视频
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ==call");
                //开始视频聊天
                RongCallSession currentCallsession = RongCallClient.getInstance().getCallSession();
                // Only one call at a time: while a session is open, a toast is shown instead of
                // starting a new call.
                if (currentCallsession == null) {
                    RongCallKit.startSingleCall(getActivity(), targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                } else {
                    Toast.makeText(getActivity(), "正在通话中，请稍后再播...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    //从 uri 中取出会话对象的 targetId
    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);
        // With a null URI targetId is left unset, and a call started then gets a null id.
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
        }

    }
}
