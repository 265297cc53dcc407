/*
 * Contract of the radar screen. It adds address delivery and arrow visibility to the overlay-type,
 * base-view and navigation callbacks it extends.
 */
package com.weather.channel.weatherwourldapp.activities.radar;

import com.weather.channel.weatherwourldapp.base.BaseView;
import com.weather.channel.weatherwourldapp.fragments.NavigationMenuRadar;
import com.weather.channel.weatherwourldapp.models.location.Address;

public interface RadarView extends RadarTypeListener, BaseView, NavigationMenuRadar.NavigationListener {
    void onAddressSelected(Address address);
    void setNavigationArrowsVisible(boolean visible);
}
