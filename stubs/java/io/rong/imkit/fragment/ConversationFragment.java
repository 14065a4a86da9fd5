// Stand-in for the RongCloud IM kit: the conversation screen shows the app's rc_fr_conversation layout and draws no messages.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("rc_fr_conversation", "layout",
                getActivity().getPackageName()), container, false);
        initFragment(getActivity().getIntent().getData());
        return view;
    }

    protected void initFragment(Uri uri) {
    }
}
