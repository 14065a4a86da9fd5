// Stand-in for the RongCloud IM kit: lists the in-process IM's conversations and opens one by its rong:// link.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;

public class ConversationListFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The list always shows every conversation of the in-process RongIM, and the stored uri is
        // never read, unlike the real fragment, where the uri selects the conversation types to
        // list.
        list.setAdapter(RongIM.getInstance().getConversationAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + getActivity().getPackageName()
                        + "/conversation/private?targetId=" + parent.getItemAtPosition(position))));
            }
        });
        return list;
    }
}
