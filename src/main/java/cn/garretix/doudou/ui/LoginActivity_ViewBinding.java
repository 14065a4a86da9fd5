/*
 * Binds LoginActivity's code field and its two buttons. The constructor stores the views in target
 * and sets debounced click listeners that call onClickGetCode and onClickLogin. unbind clears the
 * fields and the listeners and drops target, and it may run only once.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;

/**
 * Binds LoginActivity's code field, code button and login button. unbind() undoes each binding.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * These references exist only so that unbind can take the listeners off again.
   */
  private View getCodeView;
  private View loginView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.inputValidationCode = Utils.findRequiredViewAsType(source, R.id.txt_input_validation_code, "field 'inputValidationCode'", EditText.class);
    // One view is both a field and a click target, so it is looked up once and used for both.
    view = Utils.findRequiredView(source, R.id.btn_get_verification_code, "field 'getVerificationCode' and method 'onClickGetCode'");
    // castView throws if the view is not a Button, which keeps getVerificationCode type-safe.
    target.getVerificationCode = Utils.castView(view, R.id.btn_get_verification_code, "field 'getVerificationCode'", Button.class);
    getCodeView = view;
    // The debounce stops a quick double tap from asking for two codes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGetCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClickLogin'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This throws when unbind has already been called.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inputValidationCode = null;
    target.getVerificationCode = null;

    // Removing the listeners drops their reference to target, so nothing keeps the activity alive
    // after unbinding.
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    loginView.setOnClickListener(null);
    loginView = null;

    this.target = null;
  }
}
