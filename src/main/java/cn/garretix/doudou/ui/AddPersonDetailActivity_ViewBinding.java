/*
 * Connects AddPersonDetailActivity to its layout. The constructor looks up each required view,
 * stores it in the activity's fields, and routes clicks on the back, more and call buttons to the
 * activity's handlers. The clicked views are also kept here so unbind can detach their listeners
 * and null every field it set. unbind may run only once per binding.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

public class AddPersonDetailActivity_ViewBinding<T extends AddPersonDetailActivity> implements Unbinder {
  protected T target;

  private View view2131689672;

  private View view2131689671;

  private View view2131689676;

  @UiThread
  public AddPersonDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The more button is both a field and a click target, so it is found once as a plain view and
    // then cast. findRequiredView throws if the layout lacks the id, and its message names the
    // field and method.
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onClickMore'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    view2131689672 = view;
    // DebouncingOnClickListener filters out rapid repeated clicks, so a quick double tap reaches
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore(p0);
      }
    });
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.lbl_name, "field 'nameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.lbl_number, "field 'numberView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickBack'");
    view2131689671 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClickCall'");
    view2131689676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so the owner must call it at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnMore = null;
    target.headImg = null;
    target.nameView = null;
    target.numberView = null;

    // Listeners are removed before the references are dropped, so the views stop holding handlers
    // that call into the activity.
    view2131689672.setOnClickListener(null);
    view2131689672 = null;
    view2131689671.setOnClickListener(null);
    view2131689671 = null;
    view2131689676.setOnClickListener(null);
    view2131689676 = null;

    this.target = null;
  }
}
