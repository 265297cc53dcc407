/*
 * Displays one page of the widget guide: a step's text and image. The step travels as a Parcelable
 * in the arguments bundle under "widgetGuide", so a fragment the framework recreates still has its
 * step. onCreate reads the step back, and onViewCreated fills the two bound views. Image loading
 * goes through Glide, and any exception while starting the request is logged instead of thrown.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.R;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    private WidgetGuideStep step;

    public static PagerWidgetGuideItem newInstance(WidgetGuideStep step) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putParcelable("widgetGuide", step);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads with the same key that newInstance wrote.
            step = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvStepDescription.setText(step.text);
        // Runs after binding, so the image view is already set.
        loadStepImage(getContext(), step.drawableRes, ivStepOfGuide);
    }

    /**
     * The drawable doubles as its own placeholder, so it shows while Glide loads. centerCrop fills
     * the view and trims any overflow, and IMMEDIATE priority puts this request ahead of others in
     * Glide's queue.
     */
    public void loadStepImage(Context context, int drawableRes, ImageView image) {
        try {
            Glide
                    .with(context)
                    .load(drawableRes)
                    .apply(new RequestOptions().centerCrop().placeholder(drawableRes)
                            .priority(Priority.IMMEDIATE))
                    .into(image);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the two bound view fields.
        unbinder.unbind();
    }
}
