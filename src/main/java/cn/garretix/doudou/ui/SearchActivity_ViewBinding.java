/*
 * Binds SearchActivity's number field and its search button. The constructor stores the EditText
 * in target and sets a debounced click listener that calls onClickSearch. unbind reverses both
 * steps and then drops target.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

/**
 * Binds SearchActivity's number field and search button. unbind() undoes each binding.
 */
public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  private View searchView;

  @UiThread
  public SearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if txt_number is missing or is not an EditText.
    target.numberView = Utils.findRequiredViewAsType(source, R.id.txt_number, "field 'numberView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onClickSearch'");
    searchView = view;
    // The debounce stops a quick double tap from starting two searches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind can run only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.numberView = null;

    // Clearing the listener drops its hold on target.
    searchView.setOnClickListener(null);
    searchView = null;

    this.target = null;
  }
}
