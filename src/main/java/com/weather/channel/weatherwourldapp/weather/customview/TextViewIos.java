/*
 * A TextView whose typeface is replaced, at creation, by an OpenType font file read from the app's
 * assets; everything else behaves like a plain TextView.
 */
package com.weather.channel.weatherwourldapp.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Every constructor goes through applyAssetFont, so each creation path gets the asset font.
 */
public class TextViewIos extends TextView {

    public TextViewIos(Context context) {
        super(context);
        applyAssetFont(context);
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAssetFont(context);
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAssetFont(context);
    }

    /**
     * The asset is read again for every new view. If the file is missing or unreadable, the stack
     * trace is printed and the view keeps its default typeface.
     */
    private void applyAssetFont(Context context) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf");
            setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
