/*
 * Binds the fragment's auto-start manager views from the given source layout into its fields. It
 * also routes debounced clicks on the LinearLayout to the fragment's onViewClicked. unbind undoes
 * both and may run only once per binding.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.channel.weatherwourldapp.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  private View autoStartManagerView;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target,
      View source) {
    this.target = target;

    View view;
    // Butter Knife throws here if the layout has no view with this id, and the message quotes this
    // description text. castView then fails on a view that is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
    target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
    autoStartManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A null target marks an already unbound instance, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    // Uses the kept reference because target.llAutoStartManager is already null at this point.
    autoStartManagerView.setOnClickListener(null);
    autoStartManagerView = null;
  }
}
