/*
 * Binds HomeActivity's tab bar and pager fields from the layout. unbind nulls both fields and
 * drops target, and it may be called only once. The class sets no click listeners, so there is
 * nothing else to release.
 */
package cn.garretix.doudou.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.garretix.doudou.R;
import cn.garretix.doudou.ui.widget.BanViewPager;

/**
 * Binds HomeActivity's tab bar and pager. A missing or mistyped view throws during construction.
 */
public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    // The pager must be a BanViewPager, the ViewPager subclass that can turn swiping off.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", BanViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.viewPager = null;

    this.target = null;
  }
}
