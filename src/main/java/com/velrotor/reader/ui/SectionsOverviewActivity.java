package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * A screen of the app's graph that no screen of this app starts.
 */
public class SectionsOverviewActivity extends BaseActivity {

    @Override
    public void injectDaggerComponent() {
        // Only injects from the app's generic component. The screen adds nothing to its base
        // activity.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
