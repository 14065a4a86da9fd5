/*
 * Binds SearchResultActivity's avatar, name and number views and its add button. The three fields
 * are typed lookups that throw when a view is missing or has the wrong class. The add button gets
 * a debounced listener that calls onClickAdd. unbind nulls everything and may run once.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

/**
 * Binds SearchResultActivity's account views and add button. unbind() undoes each binding.
 */
public class SearchResultActivity_ViewBinding<T extends SearchResultActivity> implements Unbinder {
  protected T target;

  private View addView;

  @UiThread
  public SearchResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The avatar must be an ImageView, and the name and number views must be TextViews.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.lbl_name, "field 'nameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.lbl_number, "field 'numberView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onClickAdd'");
    addView = view;
    // The debounce stops a quick double tap from sending two add requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headImg = null;
    target.nameView = null;
    target.numberView = null;

    // The listener is removed before the reference is dropped, so the view no longer reaches
    // target.
    addView.setOnClickListener(null);
    addView = null;

    this.target = null;
  }
}
