/*
 * Binds MainActivity's views and click handlers from an inflated layout and releases them again.
 * The constructor looks up each required view by id and stores three of them in the activity's
 * fields. It attaches listeners that call fakeClick or showDialogAutoStartManager. unbind may run
 * only once, and it clears both the fields and the listeners.
 */
package com.weather.channel.weatherwourldapp;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewProgressLoading;

  private View viewWarningAutoStartManager;

  private View viewSplash;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    viewProgressLoading = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before its reset runs on the main
    // thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    viewWarningAutoStartManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialogAutoStartManager();
      }
    });
    // The splash container is kept only so its listener can be detached later; the activity has no
    // field for it.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    viewSplash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call fails here instead of touching listeners that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    viewProgressLoading.setOnClickListener(null);
    viewProgressLoading = null;
    viewWarningAutoStartManager.setOnClickListener(null);
    viewWarningAutoStartManager = null;
    viewSplash.setOnClickListener(null);
    viewSplash = null;
  }
}
