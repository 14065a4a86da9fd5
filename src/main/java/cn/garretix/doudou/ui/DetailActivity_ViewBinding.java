/*
 * Connects a DetailActivity's annotated view fields and click methods to the views under a given
 * root. The constructor finds each required view, casts it when a field holds it, and installs a
 * debouncing click listener that calls the matching handler on the target. unbind reverses this by
 * clearing the fields and removing the listeners, and may run only once.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

public class DetailActivity_ViewBinding<T extends DetailActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each view with a click listener is kept so that unbind can remove the listener.
   */
  private View view2131689677;

  private View view2131689672;

  private View view2131689671;

  private View view2131689676;

  @UiThread
  public DetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.btn_monitoring, "field 'btnMonitoring' and method 'onClickMonitoring'");
    target.btnMonitoring = Utils.castView(view, R.id.btn_monitoring, "field 'btnMonitoring'", LinearLayout.class);
    view2131689677 = view;
    // The debouncing listener ignores quick repeated taps, so a handler such as onClickCall does
    // not run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMonitoring();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onClickMore'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    view2131689672 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMore(v);
      }
    });
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.lbl_name, "field 'nameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.lbl_number, "field 'numberView'", TextView.class);
    // btn_back and btn_call have only methods bound, so they are found without a cast and no field
    // is set.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickBack'");
    view2131689671 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClickCall'");
    view2131689676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnMonitoring = null;
    target.btnMore = null;
    target.headImg = null;
    target.nameView = null;
    target.numberView = null;

    view2131689677.setOnClickListener(null);
    view2131689677 = null;
    view2131689672.setOnClickListener(null);
    view2131689672 = null;
    view2131689671.setOnClickListener(null);
    view2131689671 = null;
    view2131689676.setOnClickListener(null);
    view2131689676 = null;

    this.target = null;
  }
}
