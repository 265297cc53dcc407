/*
 * Row holder that stores its position. setPosition saves the value first and then calls
 * onPositionChanged, so subclasses can refresh using the new position.
 */
package com.weather.channel.weatherwourldapp.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPosition(int position) {
        this.position = position;
        onPositionChanged();
    }

    protected abstract void onPositionChanged();
}
