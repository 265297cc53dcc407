/*
 * Shows a four-page walkthrough in a ViewPager with a dot indicator, plus a bottom button whose
 * label and icon switch to a finish state on the last page. onViewCreated builds the step list,
 * hands that same list to the pager adapter, links the indicator to the pager, then keeps the
 * button in step with the selected page. Pressing the button advances one page, or on the last
 * page passes control to the activity's back handling. The bound view fields exist only between
 * onCreateView and onDestroyView, so nothing may touch them outside that window.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.weather.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicator circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    private Context context;
    private WidgetGuidePagerAdapter adapter;
    private Unbinder unbinder;
    /**
     * The adapter holds this same list object, so its size (four after initSteps) sets both the
     * page count and the last-page checks below.
     */
    private List<WidgetGuideStep> steps = new ArrayList<>();

    /**
     * Attaches an empty arguments bundle; the fragment takes no parameters.
     */
    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // Kept so onDestroyView can release the bound views and listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);
        // Must run before the adapter is built, because getCount reads the list size.
        initSteps();
        adapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(), steps);
        pagerWidgetGuide.setAdapter(adapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The page listener is registered only after this, so the first page's button state is set
        // here directly.
        updateNavigation(0);
        pagerWidgetGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Clearing first means a recreated view, with onViewCreated running again, refills four steps
     * instead of appending a second set.
     */
    private void initSteps() {
        steps.clear();
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    /**
     * The last index is steps.size() - 1, which is 3 with four steps: position 3 shows the confirm
     * label and check icon, and positions 0 to 2 show next with an arrow.
     */
    private void updateNavigation(int position) {
        if (position == steps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // Uses the same boundary as updateNavigation, so the label shown always matches what the
        // tap does.
        if (pagerWidgetGuide.getCurrentItem() == steps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            // Cannot move past the end, because the last index is handled in the branch above.
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    /**
     * Fake onClick
     */
    @OnClick(R.id.rl_container)
    void fakeClick(){}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null until the next onCreateView.
        unbinder.unbind();
    }
}
