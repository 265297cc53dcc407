// Local stand-in for MPAndroidChart 3.1.0 (JitPack only, not in the project's registries);
// written from this project's callers: the chart's horizontal axis (drawn along the bottom).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
