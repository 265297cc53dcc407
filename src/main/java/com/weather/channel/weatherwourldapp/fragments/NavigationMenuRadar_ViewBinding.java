/*
 * Wires the auto-start manager views of a NavigationMenuRadar layout into its fields and sends
 * debounced clicks on the LinearLayout to onViewClicked. unbind clears both fields and the
 * listener, and only once.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.channel.weatherwourldapp.R;

public class NavigationMenuRadar_ViewBinding implements Unbinder {
  private NavigationMenuRadar target;

  private View autoStartManagerView;

  public NavigationMenuRadar_ViewBinding(final NavigationMenuRadar target, View source) {
    this.target = target;

    View view;
    // Fails at bind time, quoting the description string, if the id is missing from the source
    // layout. castView then requires a LinearLayout.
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
    NavigationMenuRadar target = this.target;
    // target doubles as the bound flag: once it is cleared, calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    // The listener is detached through the kept view because the target's field was nulled above.
    autoStartManagerView.setOnClickListener(null);
    autoStartManagerView = null;
  }
}
