/*
 * Holds one guide step, its text and drawable id. It is Parcelable so it can be stored in a
 * fragment's arguments and restored when the fragment is recreated.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetGuideStep implements Parcelable {
    public String text;
    public int drawableRes;

    public WidgetGuideStep(String text, int drawableRes) {
        this.text = text;
        this.drawableRes = drawableRes;
    }

    public static final Creator<WidgetGuideStep> CREATOR = new Creator<WidgetGuideStep>() {
        @Override
        public WidgetGuideStep createFromParcel(Parcel in) {
            return new WidgetGuideStep(in);
        }

        @Override
        public WidgetGuideStep[] newArray(int size) {
            return new WidgetGuideStep[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the text and then the int. The Parcel constructor below must read them in this
        // same order, or the fields are misread.
        dest.writeString(text);
        dest.writeInt(drawableRes);
    }

    protected WidgetGuideStep(Parcel in) {
        text = in.readString();
        drawableRes = in.readInt();
    }
}
