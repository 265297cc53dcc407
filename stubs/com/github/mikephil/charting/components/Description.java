// Local stand-in for MPAndroidChart 3.1.0 (JitPack only, not in the project's registries);
// written from this project's callers: the chart description, drawn in the bottom-right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }
}
