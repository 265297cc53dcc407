/*
 * Lets the user edit temperature scale, 12- or 24-hour clock, date pattern, and the wind speed,
 * pressure and precipitation units in a full-width dialog. loadPreferences copies stored values
 * into working fields and onto the views when the view is created and again on every resume. The
 * two toggles and the four picker dialogs change only those fields and their labels. Nothing is
 * stored until Done, when savePreferences writes each field, fires its change notifier, refreshes
 * widgets and maybe the ongoing notification, and then closes through the activity's back action.
 * Each select handler maps positions to enum constants in a fixed order, which must agree with the
 * option lists.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.DateFormats;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Precipitation;
import com.weather.channel.weatherwourldapp.models.Pressure;
import com.weather.channel.weatherwourldapp.models.WindSpeed;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Option labels built on the first opening of each picker and reused afterwards; their order
     * must match the position checks in the matching select handler.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;

    private View rootView;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView windSpeedText;
    private TextView pressureText;
    private TextView precipitationText;

    /**
     * Taken from getActivity in onCreate; loadPreferences, the label setters and the picker
     * builders all use it, so none of them may run before onCreate.
     */
    private Context context;

    /**
     * Working copies edited by the dialog and written only by savePreferences; the two booleans
     * are stored as the strings "true" or "false".
     */
    boolean fahrenheit = false;
    boolean timeFormat12h = false;
    /**
     * Empty or "SYSTEM_DATE_FORMAT" both display as the system format; any other value is used as
     * a date pattern.
     */
    String dateFormat = "";
    /**
     * These three hold enum constant names, because loadPreferences turns them back into constants
     * with valueOf, which throws for a name that is not a constant.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    /**
     * Arguments stay empty; every value shown comes from stored preferences.
     */
    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);

        bindViews();
        // Views must be bound first, since loadPreferences writes into them.
        loadPreferences();

        // Removes the dialog's title area so only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    private void bindViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationText = rootView.findViewById(R.id.tv_precipitation_format);
        // The wind speed row uses the distance-format ids from the layout.
        windSpeedText = rootView.findViewById(R.id.tv_distance_format);
        TextView precipitationTitle = rootView.findViewById(R.id.tv_precipitation);
        View windSpeedLayout = rootView.findViewById(R.id.rl_distance_format);
        View pressureLayout = rootView.findViewById(R.id.rl_pressure_format);
        View precipitationLayout = rootView.findViewById(R.id.rl_precipitation_format);
        View dateLayout = rootView.findViewById(R.id.rl_date_format);
        View done = rootView.findViewById(R.id.btn_done);

        dateLayout.setOnClickListener(this);
        windSpeedLayout.setOnClickListener(this);
        pressureLayout.setOnClickListener(this);
        precipitationLayout.setOnClickListener(this);
        done.setOnClickListener(this);

        // The toggles only update the working fields; nothing is stored until Done.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(buttonView, isChecked));
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(buttonView, isChecked));
        // The shared precipitation label becomes the row title with every colon removed, e.g.
        // "Precipitation:" becomes "Precipitation".
        precipitationTitle.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureToggled(CompoundButton buttonView, boolean isChecked) {
        fahrenheit = isChecked;
    }

    private void onTimeFormatToggled(CompoundButton buttonView, boolean isChecked) {
        timeFormat12h = isChecked;
    }

    private void loadPreferences() {
        // Both flags are read as strings; anything other than "true" in any case, including a
        // missing value, gives false.
        timeFormat12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // When unset, these fall back to the Kmh, mbar and mm constants, whose names valueOf below
        // turns back into constants.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        // setChecked can fire the toggle listeners, which only write back the values just read.
        timeFormatToggle.setChecked(timeFormat12h);
        temperatureToggle.setChecked(fahrenheit);
        // The date row shows today's date in the chosen pattern, or the system label when no
        // pattern is chosen.
        dateFormatText.setText(!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ?
                UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat) : context.getString(R.string.lbl_system));

        windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureText.setText(WeatherFormatter.getPressureLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationText.setText(WeatherFormatter.getPrecipitationLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stretches the dialog window to full width with content height and centers it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);

        // Reloading here overwrites the working fields, so unsaved edits are lost when the dialog
        // resumes.
        loadPreferences();
    }

    /**
     * Every setting is written even when unchanged, each followed by its notifier so listening
     * screens redraw; the temperature and time-format writes each also refresh widgets.
     */
    private void savePreferences() {
        // This compares the fields with the stored values, so it must run before the saves below.
        // The notification is refreshed after them, so it shows the new values, and only when
        // temperature or time format changed and notifications are enabled.
        boolean refreshNotification = (!String.valueOf(fahrenheit).equals(String.valueOf(WeatherFormatter.isFahrenheit(context)))
                || !String.valueOf(timeFormat12h).equals(String.valueOf(WeatherFormatter.isTimeFormat12h(context))))
                && WeatherFormatter.isOngoingNotificationEnabled(context);
        // e.g. fahrenheit true is stored as "true", which is the form loadPreferences parses back.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), getActivity());
        WeatherFormatter.refreshWidgets(getContext());
        SharedState.temperatureUnitNotifier.notifyChanged();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(timeFormat12h), getActivity());
        WeatherFormatter.refreshWidgets(getContext());
        SharedState.ScreenFormatRegistry.notifyTimeFormatChanged();

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        SharedState.ScreenFormatRegistry.notifyDateFormatChanged();
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        SharedState.windSpeedUnitNotifier.notifyChanged();
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        SharedState.pressureUnitNotifier.notifyChanged();
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        SharedState.formatNotifier.notifyPrecipitationUnitChanged();
        if (refreshNotification) {
            NotificationHelper.updateNotification(getActivity());
        }

        // Closes through the activity's back action, and only after every write and notification
        // is done.
        getActivity().onBackPressed();
    }

    ////region Date format

    private String getSystemDateFormat() {
        // Uses the device's date pattern setting, or the locale's medium date format when that
        // setting is empty or missing, and returns today's date formatted with it.
        String dateFormatString = Settings.System.getString(getContext().getContentResolver(),
                Settings.System.DATE_FORMAT);
        java.text.DateFormat format = TextUtils.isEmpty(dateFormatString) ?
                DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(dateFormatString);
        return format.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateFormats = new ArrayList<>();
        // Item 0 is today's date in the system format plus the system label; items 1 to n follow
        // PATTERNS in order, each shown as a sample with its pattern.
        dateFormats.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");

        for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
            dateFormats.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i]) + " (" + DateFormats.PATTERNS[i] + ")");
        }

        // Item 0 is the system format, so the patterns are shifted by one
        int selectedDateFormat = 0;
        // A stored value of "" or "SYSTEM_DATE_FORMAT" matches no pattern and leaves item 0
        // selected; e.g. PATTERNS[2] selects item 3.
        for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
            if (dateFormat.equals(DateFormats.PATTERNS[i])) selectedDateFormat = i + 1;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(dateFormats)
                .itemsCallbackSingleChoice(selectedDateFormat, (dialog, itemView, which, text) -> onDateFormatSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Position 0 stores the marker "SYSTEM_DATE_FORMAT", which loadPreferences shows as the
        // system label, just as it does an empty value.
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DateFormats.PATTERNS[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        // Returns true for every pick, so each choice is accepted.
        return true;
    }

    ////endregion

////region Weather formatter

    private void showWindSpeedDialog() {
        // Preselection follows the enum's declaration order, while onWindSpeedSelected maps
        // positions as Mph, Kmh, Ms, Knot, Fts; the getList labels must follow that same order.
        if (windSpeedOptions == null) windSpeedOptions = WindSpeed.getList(context);

        int currentWindSpeed = 0;
        // If the stored unit matches no constant, item 0 stays preselected.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString()))
                currentWindSpeed = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(currentWindSpeed, (dialog, itemView, position, text) -> onWindSpeedSelected(dialog, itemView, position, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Positions above 4 leave the unit and label unchanged.
        if (position == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(context, WindSpeed.Mph));
        } else if (position == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(context, WindSpeed.Kmh));
        } else if (position == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(context, WindSpeed.Ms));
        } else if (position == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(context, WindSpeed.Knot));
        } else if (position == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        // Preselection uses declaration order, while onPressureSelected maps positions as mmHg,
        // inHg, hPa, mbar.
        if (pressureOptions == null) pressureOptions = Pressure.getList(context);

        int currentPressure = 0;
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString()))
                currentPressure = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(currentPressure, (dialog, itemView, position, text) -> onPressureSelected(dialog, itemView, position, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Positions above 3 leave the unit and label unchanged.
        if (position == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureText.setText(WeatherFormatter.getPressureLabel(context, Pressure.mmHg));
        } else if (position == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureText.setText(WeatherFormatter.getPressureLabel(context, Pressure.inHg));
        } else if (position == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureText.setText(WeatherFormatter.getPressureLabel(context, Pressure.hPa));
        } else if (position == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureText.setText(WeatherFormatter.getPressureLabel(context, Pressure.mbar));
        }
        return true;
    }

    private void showPrecipitationDialog() {
        // Preselection uses declaration order, while onPrecipitationSelected maps position 0 to mm
        // and 1 to in.
        if (precipitationOptions == null) precipitationOptions = Precipitation.getList(context);

        int currentPrecipitationUnit = 0;
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString()))
                currentPrecipitationUnit = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(currentPrecipitationUnit, (dialog, itemView, position, text) -> onPrecipitationSelected(dialog, itemView, position, text))
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Only positions 0 and 1 are handled; any other leaves the unit unchanged.
        if (position == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationText.setText(WeatherFormatter.getPrecipitationLabel(context, Precipitation.mm));
        } else if (position == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationText.setText(WeatherFormatter.getPrecipitationLabel(context, Precipitation.in));
        }
        return true;
    }

    ////endregion

    @Override
    public void onClick(View v) {
        // Each id here was registered in bindViews; Done is the only path that stores anything.
        switch (v.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.btn_done:
                savePreferences();
                break;
        }
    }
}
