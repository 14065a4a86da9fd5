/*
 * Shows stored contacts in a list with a quick index bar. loadContacts reads every Contact, sorts
 * the list with PinyinComparator and refreshes the adapter. It runs on each resume and after
 * DetailActivity reports a change. The adapter, the item click handler and the index bar all read
 * the same contacts field. When loadContacts replaces that list, every reader sees the new one
 * from its next call.
 */
package cn.garretix.doudou.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.bean.Contact;
import cn.garretix.doudou.py.PinyinComparator;
import cn.garretix.doudou.ui.DetailActivity;
import cn.garretix.doudou.ui.widget.QuickIndexBar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stored contacts sorted by the pinyin of their display text, "#" last, with a letter header on
 * the first row of each letter and an index bar that jumps to a letter.
 */
public class ContactsFragment extends Fragment {
    /**
     * Tags the DetailActivity launch so that onActivityResult can recognise its reply.
     */
    private static final int REQUEST_DETAIL = 1;

    private ListView listView;
    /**
     * Starts out empty, so the adapter shows no rows until onResume loads the list.
     */
    private List<Contact> contacts = new ArrayList<>();
    private ContactAdapter adapter = new ContactAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_home_contacts, container, false);
        listView = (ListView) view.findViewById(R.id.list_contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getContext(), DetailActivity.class);
                // The list has no header rows, so the clicked position indexes contacts directly.
                intent.putExtra("account_id", contacts.get(position).getAccountId());
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        QuickIndexBar indexBar = (QuickIndexBar) view.findViewById(R.id.index_bar);
        indexBar.setTextView((TextView) view.findViewById(R.id.lbl_letter));
        indexBar.setOnLetterChangedListener(new QuickIndexBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The top entry of the index bar always scrolls to the first row.
                if (QuickIndexBar.TOP.equals(letter)) {
                    listView.setSelection(0);
                    return;
                }
                // Jumps to the first contact whose letter matches. A letter with no contacts
                // leaves the list where it is.
                for (int i = 0; i < contacts.size(); i++) {
                    if (letter.equals(contacts.get(i).getLetter())) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });
        return view;
    }

    private void loadContacts() {
        // The list is assigned again, not filled in place, which works because the adapter reads
        // the field on every call.
        contacts = Contact.listAll(Contact.class);
        Collections.sort(contacts, new PinyinComparator());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up contacts added on other screens.
        loadContacts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: the contact was deleted, 3: its mark changed.
        if (requestCode == REQUEST_DETAIL && (resultCode == 2 || resultCode == 3)) {
            loadContacts();
        }
    }

    /**
     * Reads the fragment's contacts field on each call instead of keeping its own copy.
     */
    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, since contacts carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is reset on each call. Nothing stale from an
            // earlier contact may remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, parent, false);
            }
            Contact contact = contacts.get(position);
            String letter = contact.getLetter();
            TextView catalogView = (TextView) convertView.findViewById(R.id.lbl_catalog);
            // The header shows only on the first row of each letter.
            if (position == 0 || !letter.equals(contacts.get(position - 1).getLetter())) {
                // Both branches set the visibility; otherwise a recycled row could keep an old
                // header. For the letters A, A, B, rows 0 and 2 show a header and row 1 hides its
                // header.
                catalogView.setText(letter);
                catalogView.setVisibility(View.VISIBLE);
            } else {
                catalogView.setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.lbl_name)).setText(contact.getDisplayText());
            ((TextView) convertView.findViewById(R.id.lbl_number)).setText(contact.getNumber());
            // Tying the load to the fragment makes Glide stop it when the fragment stops. The
            // default head image is shown when the load fails.
            Glide.with(ContactsFragment.this)
                    .load(AppContext.instance().getHeadImg(contact.getAccountId()))
                    .error(R.drawable.ic_head_img)
                    .into((ImageView) convertView.findViewById(R.id.head_img));
            return convertView;
        }
    }
}
