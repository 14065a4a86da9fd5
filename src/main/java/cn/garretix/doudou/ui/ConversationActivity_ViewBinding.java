/*
 * Connects ConversationActivity's fields and click handler to its layout. The constructor looks up
 * each view in source and stores it in target. unbind clears the same references and listeners and
 * then drops target, so a second unbind throws.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

/**
 * Binds ConversationActivity's title and its back view. unbind() undoes each binding.
 */
public class ConversationActivity_ViewBinding<T extends ConversationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener it set.
   */
  private View backView;

  @UiThread
  public ConversationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no conversation_back view, so a layout change
    // fails at bind time rather than at click time.
    view = Utils.findRequiredView(source, R.id.conversation_back, "method 'onClickBack'");
    backView = view;
    // The debouncing listener drops taps that come in quick succession, so onClickBack is not run
    // several times for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    // Throws if txt1 is missing or is not a TextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran. This is the check that makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleView = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
