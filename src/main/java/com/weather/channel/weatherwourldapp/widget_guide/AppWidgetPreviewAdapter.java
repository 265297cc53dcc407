/*
 * Shows a grid of widget previews built from a list of GuideItemInfo entries and reports card taps
 * to a listener. onCreateViewHolder inflates one card layout per holder. onBindViewHolder passes
 * the position to the holder, whose setPosition reads the entry at that index, sets the name and
 * loads the preview and background images through loadImage. The list is stored by reference, so
 * its size at each getItemCount call decides how many cards exist.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.base.BaseViewHolder;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
  private Context context;
  private List<GuideItemInfo> widgets;
  private AppWidgetPreviewAdapter.OnPreviewClickListener listener;

  public AppWidgetPreviewAdapter(Context context, List<GuideItemInfo> widgets,
      AppWidgetPreviewAdapter.OnPreviewClickListener listener) {
    this.context = context;
    this.widgets = widgets;
    this.listener = listener;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent, false);
    return new AppWidgetPreviewAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    holder.setPosition(position);
  }

  @Override
  public int getItemCount() {
    return widgets.size();
  }

  /**
   * Inner, non-static class, so it can read the adapter's widgets, context and listener directly.
   */
  public class ViewHolder extends BaseViewHolder {
    @BindView(R.id.card_view)
    CardView cardView;
    @BindView(R.id.iv_background_preview)
    AppCompatImageView ivBackgroundPreview;
    @BindView(R.id.iv_widget_preview)
    AppCompatImageView ivWidgetPreview;
    @BindView(R.id.tv_widget_name)
    TextView tvWidgetName;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onPositionChanged() {
    }

    /**
     * Runs on every bind, so a recycled card is overwritten with the new entry's text and images.
     * It also gets a fresh click listener that replaces the previous one.
     */
    @Override
    public void setPosition(int position) {
      super.setPosition(position);

      GuideItemInfo appWidgetInfo = widgets.get(position);
      tvWidgetName.setText(appWidgetInfo.text);

      loadImage(context, appWidgetInfo.drawableRes, ivWidgetPreview);
      loadImage(context, appWidgetInfo.backgroundRes, ivBackgroundPreview);

      cardView.setOnClickListener(view -> onCardClick(view));
    }

    private void onCardClick(View view) {
      // The constructor stores whatever listener it receives; when that is null, taps do nothing.
      if (listener != null) {
        listener.onPreviewClick();
      }
    }
  }

  /**
   * The same resource doubles as the placeholder, so it shows at once while Glide center-crops and
   * loads it at immediate priority. Any exception thrown while building the request is logged, and
   * the view is left as it was.
   */
  public void loadImage(Context context, int drawableRes, ImageView imageView) {
    try {
      Glide.with(context).load(drawableRes)
          .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(drawableRes).priority(Priority.IMMEDIATE)).into(imageView);
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }
  public interface OnPreviewClickListener {
    void onPreviewClick();
  }
}
