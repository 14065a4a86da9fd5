/*
 * Builds the view once through the subclass's createView and returns that same view on each later
 * onCreateView, so work done in createView runs once per fragment instance.
 */
package cn.garretix.doudou.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 简单的封装,业务逻辑
 */

public abstract class BaseFragement extends Fragment {

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = createView(inflater, container, savedInstanceState);
        } else {
            // A cached view may still sit in its old container, and a view can have only one
            // parent, so it is detached first.
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }
        }
        return view;
    }

    //提示该方法,可以被继承
    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
}
