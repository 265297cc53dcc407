// Local stand-in for MPAndroidChart 3.1.0 (JitPack only, not in the project's registries);
// written from this project's callers: the value-label formatter a LineDataSet takes.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/** Formats chart values; subclasses override getFormattedValue(float). */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** Label drawn next to a data point; by default the formatted y value. */
    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }
}
