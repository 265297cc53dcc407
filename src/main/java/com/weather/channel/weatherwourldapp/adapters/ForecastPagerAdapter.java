/*
 * Pages one WeatherHomeFragment per saved address. With more than one address the pager gets two
 * extra mirror pages: page 0 shows the last address and the last page shows the first, so swiping
 * past either end lands on a copy and can loop around. getRealPosition maps a pager position back
 * to an address index. Fragments are cached by pager position in fragments. The page callbacks act
 * only on cached instances and skip positions whose fragment was never created.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.fragments.WeatherHomeFragment;
import com.weather.channel.weatherwourldapp.models.location.Address;

import java.util.ArrayList;

public class ForecastPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean pagerInitialized = true;
    /**
     * Prefilled with a null entry per page, so size() equals the page count and keys 0 to size-1
     * all exist before any fragment is created.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null) this.addresses = new ArrayList<>();
        resetFragments();
    }

    // With more than one address, an extra page sits at each end for looping
    private void resetFragments() {
        fragments.clear();
        int count = addresses.size();
        if (count > 1) count += 2;
        for (int i = 0; i < count; i++)
            fragments.put(i, null);
    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = getRealPosition(position);

        // The fragment is created the first time its page is requested; the second argument is
        // true for every page except page 1.
        if (fragments.get(position) == null)
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(realPosition), position != 1));

        // When the cached fragment is already added, a new fragment is returned and the cache keeps
        // the old one.
        if (fragments.get(position).isAdded())
            return WeatherHomeFragment.newInstance(addresses.get(realPosition), position != 1);
        else
            return fragments.get(position);
    }


    public int getRealPosition(int position) {
        // With 3 addresses there are 5 pages: page 0 maps to 2, pages 1 to 3 map to 0 to 2, and
        // page 4 maps to 0. With one address, page 0 maps to 0.
        int addressCount = addresses.size();
        int realPosition;
        if (position == 0) {
            realPosition = addressCount - 1;
        } else if (position == addressCount + 1) {
            realPosition = 0;
        } else
            realPosition = position - 1;
        return realPosition;
    }


    @Override
    public int getCount() {
        int size = addresses.size();
        // One address gives one page and three give five; an empty list gives zero pages.
        return size > 1 ? size + 2 : size;
    }

    public void refreshFragment(int position) {
        int addressCount = addresses.size();
        // The two mirror pages at the ends never get showAdViews. A single address has no mirror
        // pages, so its page 0 is real.
        boolean realPage = addressCount == 1 || !(position == 0 || position == addressCount + 1);

        if (fragments.get(position) != null) {
            if (realPage)
                ((WeatherHomeFragment) fragments.get(position)).showAdViews();
        }
    }

    public void setRateHidden(boolean rateHidden) {
        if (fragments != null) {
            // Reaches every cached fragment, the mirror pages included.
            for (int i = 0; i < fragments.size(); i++) {
                WeatherHomeFragment fragment = ((WeatherHomeFragment) fragments.get(i));
                if (fragment != null) {
                    fragment.setRateHidden(rateHidden);
                }
            }
        }
    }

    public void updateAdjacentPages(int position) {
        int addressCount = addresses.size();
        int realPosition;
        boolean realPage = true;
        if (position == 0) {
            realPosition = addressCount - 1;
            // A single address has no mirror pages, so its page 0 is real.
            realPage = addressCount == 1;
        } else if (position == addressCount + 1) {
            realPosition = 0;
            realPage = false;
        } else
            realPosition = position - 1;

        if (fragments.get(position) != null) {
            if (realPage) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
                // The second argument is true only for the first address.
                fragment.setAddress(addresses.get(realPosition), realPosition == 0);
                fragment.showAdViews();
            }
        }
    }

    /**
     * Unlike updateAdjacentPages, this also updates the mirror pages, so a copy shows the same
     * address as the page it mirrors.
     */
    public void refreshFragmentData(int position) {
        DebugLog.loge("position: " + position);
        int realPosition;
        int count = addresses.size();
        if (position == 0)
            realPosition = count - 1;
        else if (position == count + 1)
            realPosition = 0;
        else
            realPosition = position - 1;

        if (fragments.get(position) != null) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.setAddress(addresses.get(realPosition), realPosition == 0);
        }
    }

    public void onPageShown(int position) {
        try {
            // The position is shifted by one before the lookup, so showing page p scrolls the
            // fragment cached at p + 1 to the top; the bound check keeps the last page from
            // reaching past the array.
            position++;
            if (position < fragments.size() && fragments.get(position) != null) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
                fragment.scrollToTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onPageHidden(int position) {
        // Failures from the fragment are printed and do not reach the pager.
        try{
            if (fragments.get(position) != null)
                ((WeatherHomeFragment) fragments.get(position)).refreshRadar();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getAddressCount(){
        // The constructor already replaces a null list with an empty one, so an empty list also
        // yields 0 here.
        if (addresses == null) return 0;
        return addresses.size();
    }
}
