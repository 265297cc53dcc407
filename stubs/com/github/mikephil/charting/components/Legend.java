// Local stand-in for MPAndroidChart 3.1.0 (JitPack only, not in the project's registries);
// written from this project's callers: the legend (data-set colour + label, bottom-left).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
