/*
 * Keeps a position-to-fragment map beside a FragmentPagerAdapter, so callers can reach the live
 * fragment for a page. instantiateItem records whatever fragment the base class creates or finds
 * again in the fragment manager, and destroyItem drops it, so the map holds just the pages the
 * pager has instantiated.
 */
package com.velrotor.reader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager adapter that keeps the fragments it has live, by position.
 */
public abstract class RegisteringSupportFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public RegisteringSupportFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for a position that is not currently instantiated, such as a page the pager
        // has destroyed.
        return registeredFragments.get(position);
    }
}
