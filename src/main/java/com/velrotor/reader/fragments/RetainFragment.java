/*
 * Headless fragment that keeps one object across activity recreation by retaining itself instead
 * of being rebuilt.
 */
package com.velrotor.reader.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Headless fragment that holds an object across activity recreation.
 */
public class RetainFragment extends Fragment {

    private Object object;

    /**
     * Looks the fragment up by tag and adds a new one if it is absent. Commit allowing state loss
     * lets this run even after the activity state was saved.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String tag) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the held object survives configuration changes
        setRetainInstance(true);
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
