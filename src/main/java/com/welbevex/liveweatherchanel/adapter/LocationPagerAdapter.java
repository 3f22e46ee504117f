package com.welbevex.liveweatherchanel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;

import java.util.ArrayList;

/**
 * One forecast page a place, in the order of the list; it remembers the page it made for each
 * position so the page change listener can reach it.
 */
public class LocationPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<SavedPlace> places;
    /**
     * Holds only the pages now alive; getPage returns null for any other position.
     */
    private SparseArray<HomeWeatherFragment> pages = new SparseArray<>();

    public LocationPagerAdapter(FragmentManager fragmentManager, ArrayList<SavedPlace> places) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.places = places;
    }

    @Override
    public Fragment getItem(int position) {
        // The first page is the current location when that option is on, else the first saved place.
        return HomeWeatherFragment.newInstance(places.get(position), position == 0);
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a restored page without calling getItem, so the page is recorded
        // here.
        HomeWeatherFragment page = (HomeWeatherFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the page goes, so getPage never returns a destroyed page.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    public HomeWeatherFragment getPage(int position) {
        return pages.get(position);
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
