package com.velrotor.reader.adapters;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A state pager adapter that keeps the fragments it has live, by position; it may be told not to restore the state
 * of an earlier adapter.
 */
public abstract class RegisteringFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments by position. Each is added in instantiateItem and removed in destroyItem, so only
     * the fragments the pager holds now are here.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private boolean avoidRestore;

    public RegisteringFragmentStatePagerAdapter(FragmentManager fm) {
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
        // Removed before the super call, so the map never keeps a fragment the adapter has let go.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Once the flag is set, saved fragment states are not applied, and the pages are built
        // from this adapter's data.
        if (!avoidRestore) {
            super.restoreState(state, loader);
        }
    }

    /** The next restore is skipped: the fragments are made anew from this adapter's data. */
    public void avoidRestore() {
        avoidRestore = true;
    }

    /**
     * Null for a position whose fragment is not live.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * The map itself is returned, so changes to it change this adapter's register.
     */
    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }
}
