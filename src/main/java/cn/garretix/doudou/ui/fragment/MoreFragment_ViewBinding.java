/*
 * Connects MoreFragment to its inflated layout. The constructor finds the three header views and
 * the three buttons in source, assigns the views to the fragment's fields and routes each button's
 * clicks to the matching fragment method. unbind reverses all of it.
 */
package cn.garretix.doudou.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

public class MoreFragment_ViewBinding<T extends MoreFragment> implements Unbinder {
  protected T target;

  private View configView;
  private View aboutView;
  private View logoutView;

  @UiThread
  public MoreFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or has the wrong type; the quoted text
    // names the field or method in that error.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'headImg'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.lbl_name, "field 'nameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.lbl_number, "field 'numberView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_config, "method 'onClickConfig'");
    configView = view;
    // DebouncingOnClickListener ignores clicks that follow in quick succession, so a double tap
    // does not open two screens or dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_about, "method 'onClickAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClickLogout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headImg = null;
    target.nameView = null;
    target.numberView = null;

    // Clearing the listeners drops their references to target.
    configView.setOnClickListener(null);
    configView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;

    this.target = null;
  }
}
