/*
 * Describes eight map overlays and drives a map page shown inside a WebView. getRadarTypes and
 * getLayerLabel turn an OverlayLayer name into menu entries and labels. toOverlayName turns the
 * same name into the page's overlay id, and getUnit picks the display unit from the user's stored
 * unit settings. changeLayer runs a script that sets the overlay, then calls changeMetric, which
 * runs a second script setting that overlay's unit, or skips it when the layer has none.
 */
package com.weather.channel.weatherwourldapp.radar.types;

import android.content.Context;
import android.webkit.WebView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Precipitation;
import com.weather.channel.weatherwourldapp.models.Pressure;
import com.weather.channel.weatherwourldapp.models.WindSpeed;
import com.weather.channel.weatherwourldapp.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class WeatherRadarTypes {
    public enum OverlayLayer {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * Public and mutable; it starts as "WIND", the OverlayLayer name, not the overlay id "wind".
     */
    public static String defaultLayer = OverlayLayer.WIND.toString();

    // Overlay id used by the map script; unknown layers fall back to temperature.
    public static String toOverlayName(String layer) {
        // A null layer gives "", while any unmatched string, including "", gives "temp".
        if (layer == null) {
            return "";
        }
        // WIND is the only name compared with equals; every other branch ignores letter case.
        if (layer.equals(OverlayLayer.WIND.toString())) {
            return "wind";
        } else if (layer.equalsIgnoreCase(OverlayLayer.RAIN_SNOW.toString())) {
            return "rain";
        } else if (layer.equalsIgnoreCase(OverlayLayer.TEMPERATURE.toString())) {
            return "temp";
        } else if (layer.equalsIgnoreCase(OverlayLayer.CLOUDS.toString())) {
            return "clouds";
        } else if (layer.equalsIgnoreCase(OverlayLayer.HUMIDITY.toString())) {
            return "rh";
        } else if (layer.equalsIgnoreCase(OverlayLayer.PRESSURE.toString())) {
            return "pressure";
        } else if (layer.equalsIgnoreCase(OverlayLayer.WAVES.toString())) {
            return "waves";
        } else if (layer.equalsIgnoreCase(OverlayLayer.CURRENTS.toString())) {
            return "currents";
        }

        return "temp";
    }

    // Metric the overlay should display, based on the user's unit settings; empty if the layer has none.
    private static String getUnit(Context context, String layer) {
        // Null inputs give "", which changeMetric treats as no unit to set.
        if (context == null || layer == null) {
            return "";
        }

        if (layer.equalsIgnoreCase(OverlayLayer.TEMPERATURE.toString())) {
            // Temperature follows WeatherFormatter.isFahrenheit rather than the string preference
            // that WeatherFragment.isFahrenheit reads.
            if (WeatherFormatter.isFahrenheit(context)) {
                return "\u00B0F";
            } else {
                return "\u00B0C";
            }
        } else if (layer.equalsIgnoreCase(OverlayLayer.WIND.toString())
                || layer.equalsIgnoreCase(OverlayLayer.CURRENTS.toString())) {
            // Wind and currents share WIND_SPEED_UNIT, read afresh for each comparison with km/h
            // as the default. Only mph or m/s (case ignored) change the result, so an unset or any
            // other value gives "km/h".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (layer.equalsIgnoreCase(OverlayLayer.PRESSURE.toString())) {
            // An unset pressure unit reads as mbar, the app's default, so "hPa" comes back only for
            // a stored value that matches none of inHg, mmHg or mbar.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mbar";
            } else {
                return "hPa";
            }
        } else if (layer.equalsIgnoreCase(OverlayLayer.CLOUDS.toString())) {
            // Clouds and rain/snow both follow PRECIPITATION_UNIT with mm as the default. Only a
            // value equal to Precipitation.in, case ignored, gives "in".
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (layer.equalsIgnoreCase(OverlayLayer.RAIN_SNOW.toString())) {
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (layer.equalsIgnoreCase(OverlayLayer.WAVES.toString())) {
            // Wave height follows the wind speed setting: mph gives feet, while km/h, m/s or an
            // unset value give metres.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else {
                return "m";
            }
        }

        // HUMIDITY matches no branch above and, like any unknown layer, gets "".
        return "";
    }

    public static List<RadarType> getRadarTypes(Context context) {
        // One entry per OverlayLayer constant in declaration order. Each label is built exactly as
        // getLayerLabel builds it for the same layer, including colon stripping for wind and
        // humidity, so edits to one should be mirrored in the other.
        List<RadarType> radarTypes = new ArrayList<>();
        radarTypes.add(new RadarType(
                context.getString(R.string.wind).replaceAll("\\:", ""),
                OverlayLayer.WIND.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_rain_snow),
                OverlayLayer.RAIN_SNOW.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.settings_temperature),
                OverlayLayer.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_clouds),
                OverlayLayer.CLOUDS.toString(),
                R.drawable.ic_clouds_radar,
                R.drawable.ic_clouds_radar_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""),
                OverlayLayer.HUMIDITY.toString(),
                R.drawable.ic_humidity,
                R.drawable.ic_humidity_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_pressure),
                OverlayLayer.PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_waves),
                OverlayLayer.WAVES.toString(),
                R.drawable.ic_waves,
                R.drawable.ic_waves_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_currents),
                OverlayLayer.CURRENTS.toString(),
                R.drawable.ic_currents,
                R.drawable.ic_currents_active
        ));
        return radarTypes;
    }

    /**
     * Unknown layers give "" here, unlike toOverlayName, which falls back to "temp". WIND is again
     * matched case-sensitively.
     */
    public static String getLayerLabel(Context context, String layer) {
        if (context == null || layer == null) {
            return "";
        }
        if (layer.equals(OverlayLayer.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:", "");
        } else if (layer.equalsIgnoreCase(OverlayLayer.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (layer.equalsIgnoreCase(OverlayLayer.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        } else if (layer.equalsIgnoreCase(OverlayLayer.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (layer.equalsIgnoreCase(OverlayLayer.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        } else if (layer.equalsIgnoreCase(OverlayLayer.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (layer.equalsIgnoreCase(OverlayLayer.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (layer.equalsIgnoreCase(OverlayLayer.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        }
        return "";
    }

    // Switches the overlay of the map loaded in the WebView, then applies the matching metric.
    public static void changeLayer(Context context, WebView webView, String layer) {
        // Any null argument makes this a no-op, so neither script runs.
        if (context == null || webView == null || layer == null) {
            return;
        }

        StringBuilder script = new StringBuilder();
        // For layer "RAIN_SNOW" the text becomes W.store.set('overlay', 'rain'). toOverlayName
        // returns only fixed words, so the caller's layer string itself never enters the script.
        script.append("W.store.set('overlay', '");
        script.append(toOverlayName(layer));
        script.append("')");
        // The javascript: scheme makes loadUrl evaluate the script in the page currently loaded in
        // the WebView instead of navigating away.
        webView.loadUrl("javascript:" + script.toString());

        DebugLog.logd("changeLayer\n" + script.toString());

        // Runs after the overlay switch so the unit script targets the overlay just selected.
        // changeMetric is public and can also be called on its own when only a unit setting
        // changed.
        changeMetric(context, webView, layer);
    }

    public static void changeMetric(Context context, WebView webView, String layer) {
        if (context == null || webView == null || layer == null) {
            return;
        }

        String unit = getUnit(context, layer);
        // No unit, as for HUMIDITY or any unknown layer, means no setMetric script is run at all.
        if (unit.isEmpty()) {
            return;
        }

        StringBuilder script = new StringBuilder();
        // Worked case: layer "PRESSURE" with the stored unit matching Pressure.inHg yields
        // W.overlays.pressure.setMetric('inHg'). Both the overlay id and the unit come from fixed
        // strings.
        script.append("W.overlays." + toOverlayName(layer) + ".setMetric('");
        script.append(unit);
        script.append("')");
        webView.loadUrl("javascript:" + script.toString());

        DebugLog.logd("changeMetric:\n" + script.toString());
    }
}
