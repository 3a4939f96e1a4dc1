/*
 * Base for pager adapters of kiosk tabs. Subclasses supply the provisionals shown, track the index
 * of the current feed, react when new kiosk content is selected, and animate the toolbar into
 * view.
 */
package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;

import java.util.List;

public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {
    public KioskFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    public abstract List<ProvisionalKt.ProvisionalItem> getProvisionals();
    public abstract void setIndexOfCurrentKioskFeed(int position);
    public abstract void notifyNewKioskContentSelected();
    public abstract void animateToolbarToShow();
}
