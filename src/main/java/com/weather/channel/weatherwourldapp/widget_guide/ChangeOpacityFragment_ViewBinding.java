/*
 * Wires ChangeOpacityFragment's four annotated view fields and its two click handlers to its
 * inflated layout, and reverses that on unbind. The constructor resolves each view by id and
 * expected type, then forwards debounced taps on the apply button and on the container to the
 * fragment. unbind clears the fields and listeners and refuses a second call.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.channel.weatherwourldapp.R;

public class ChangeOpacityFragment_ViewBinding implements Unbinder {
  /**
   * unbind nulls this; a null value means the bindings were already cleared.
   */
  private ChangeOpacityFragment target;

  /**
   * Kept so unbind can detach the listener set on it.
   */
  private View applyView;

  private View containerView;

  public ChangeOpacityFragment_ViewBinding(final ChangeOpacityFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup that fails with an error naming the field if the id is missing or the view
    // has another type.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", ImageView.class);
    target.seekBarOpacity = Utils.findRequiredViewAsType(source, R.id.seek_bar_opacity, "field 'seekBarOpacity'", AppCompatSeekBar.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onApply'");
    applyView = view;
    // Debouncing drops rapid repeat taps, so one quick double tap does not save and toast twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApply();
      }
    });
    // The listener makes the container clickable, so taps on it stop at the empty handler.
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeOpacityFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.ivBackgroundPreview = null;
    target.seekBarOpacity = null;
    target.ivDarkBackground = null;

    // Removing the listeners drops the views' references back to the fragment.
    applyView.setOnClickListener(null);
    applyView = null;
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
