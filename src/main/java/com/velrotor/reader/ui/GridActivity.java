/*
 * Shows the action bar titled by EXTRA_TITLE and, in its placeholder, a KioskGridFragment for the
 * titles in EXTRA_TITLES, with the archive and the toolbar's top padding switched on. The fragment
 * reports its loading through setSpinnerState, which shows or hides the activity's progress bar;
 * its scroll reports are not used here.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

/**
 * The covers of one title's issues, paged back by date.
 */
public class GridActivity extends BaseActivity implements KioskFragment.OnScrolledListener {

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TITLES = "extra_titles";

    private ProgressBar spinner;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        spinner = findViewById(R.id.grid_progress_bar);
        showBackNavigation();
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // Only on a first start: after a recreation the fragment manager brings the fragment back
        // itself, and replacing it again would start it over.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Null when the caller gave no EXTRA_TITLES.
            args.putStringArray(KioskGridFragment.TITLES, getIntent().getStringArrayExtra(EXTRA_TITLES));
            args.putBoolean(KioskGridFragment.ENABLE_ARCHIVE, true);
            args.putBoolean(KioskGridFragment.TOOLBAR_TOP_PADDING, true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.grid_fragment_placeholder, KioskGridFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public void scrollContent(int position, int offset, int dy) {
    }

    @Override
    public void setSpinnerState(boolean visible) {
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
