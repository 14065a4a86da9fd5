/*
 * Shows the logged-in user's portrait, name and number, with buttons that open the profile and
 * about screens and one that logs out. ButterKnife wires the view fields and click handlers in
 * onCreateView. onLoggedIn fills the header from LoggedInEvent, which EventBus delivers only while
 * the fragment is between onResume and onPause.
 */
package cn.garretix.doudou.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.event.LoggedInEvent;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.ui.AboutActivity;
import cn.garretix.doudou.ui.LoginActivity;
import cn.garretix.doudou.ui.ProfileActivity;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends Fragment {
    @BindView(R.id.img_head)
    ImageView headImg;
    @BindView(R.id.lbl_name)
    TextView nameView;
    @BindView(R.id.lbl_number)
    TextView numberView;

    private AlertDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_home_more, container, false);
        // Fills the @BindView fields and attaches the @OnClick handlers through
        // MoreFragment_ViewBinding.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.btn_config)
    void onClickConfig() {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_about)
    void onClickAbout() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @OnClick(R.id.btn_logout)
    void onClickLogout() {
        //退出用户
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.moreFragment_prompt))
                .setMessage(getString(R.string.moreFragment_message))
                .setPositiveButton(getString(R.string.moreFragment_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Logout order: stored preferences are cleared and the IM connection
                        // closed, then the host activity finishes and the login screen starts.
                        AppContext.instance().clearPref();
                        AppContext.instance().rongClose();
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                })
                .setNegativeButton(getString(R.string.moreFragment_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // dialog holds the dialog just built, so the negative button can close it.
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; since the subscriber is sticky, the last posted
        // LoggedInEvent is delivered again on each register, so the header refreshes every time
        // the fragment comes back.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoggedIn(LoggedInEvent e) {
        // The event's contents are not used; the account is read from AppContext.
        Account account = AppContext.instance().getAccount();
        // The load is tied to this fragment, and a failed load shows ic_head_img.
        Glide.with(this)
                .load(AppContext.instance().getHeadImg(account))
                .centerCrop()
                .error(R.drawable.ic_head_img)
                .into(headImg);
        nameView.setText(account.getDisplayName());
        numberView.setText(account.getNumber());
    }
}
