/*
 * Connects a ProfileActivity to its layout. The constructor looks up the portrait, name and number
 * views into the activity's fields and attaches debounced click listeners to the portrait and name
 * buttons, which call onClickSetPortrait and onClickSetName. unbind nulls those fields, detaches
 * both listeners and can run only once; a second call throws.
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

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  /**
   * The button views are kept so unbind can remove their listeners.
   */
  private View setPortraitView;
  private View setNameView;

  @UiThread
  public ProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is missing or the view has
    // the wrong type.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.lbl_name, "field 'nameView'", TextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.lbl_number, "field 'numberView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_set_portrait, "method 'onClickSetPortrait'");
    setPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set_name, "method 'onClickSetName'");
    setNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetName();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headImg = null;
    target.nameView = null;
    target.numberView = null;

    setPortraitView.setOnClickListener(null);
    setPortraitView = null;
    setNameView.setOnClickListener(null);
    setNameView = null;

    this.target = null;
  }
}
