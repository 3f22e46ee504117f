package com.welbevex.liveweatherchanel.weather.paging;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welbevex.liveweatherchanel.adapter.LocationPagerAdapter;
import com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;

import java.util.ArrayList;

/**
 * Loads the forecast of the page in view: when a page is selected, and when the view of the page
 * in view is created (at start, and after the list is rebuilt). The first page's forecast is the
 * one kept for the lock screen.
 */
public class PageChangeListener extends FragmentManager.FragmentLifecycleCallbacks implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private LocationPagerAdapter adapter;
    private ArrayList<SavedPlace> places;

    public PageChangeListener(ViewPager pager, LocationPagerAdapter adapter, ArrayList<SavedPlace> places) {
        this.pager = pager;
        this.adapter = adapter;
        this.places = places;
        // Not recursive: only fragments of this manager, the pager's pages, report their views
        // here.
        adapter.getFragmentManager().registerFragmentLifecycleCallbacks(this, false);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
        // A newer list has replaced this one.
        if (pager.getAdapter() != adapter) {
            // The replaced listener drops out, so it never loads pages for the newer list.
            fm.unregisterFragmentLifecycleCallbacks(this);
            return;
        }
        // Only the page in view loads; pages the pager creates ahead of it wait for
        // onPageSelected.
        if (fragment == adapter.getPage(pager.getCurrentItem())) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    @Override
    public void onPageSelected(int position) {
        HomeWeatherFragment page = adapter.getPage(position);
        // A page may not exist or have no view yet, and onFragmentViewCreated catches it later;
        // positions past the places list load nothing.
        if (page != null && page.getView() != null && position < places.size()) {
            // Only position 0 is flagged, the page whose forecast is kept for the lock screen.
            page.updateLocation(places.get(position), position == 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
