/*
 * Hosts the preference screen: it sets up the toolbar with a back action, adds SettingsFragment
 * only on first creation, and plays a slide-out animation when the user leaves.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.SettingsFragment;
import com.velrotor.reader.utilities.ActivityUtility;

public class SettingsActivity extends BaseActivity {


    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing, so the slide animation replaces the
        // default exit transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = getActionBarToolbar();

        getSupportActionBar().setTitle(R.string.preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            PreferenceFragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            // Forwards the extra_open_auto_delete flag, false when absent, as the fragment
            // argument under the same key.
            args.putBoolean("extra_open_auto_delete", ActivityUtility.get(getIntent(), savedInstanceState, "extra_open_auto_delete", false));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean getShowFloatingAudioView() {
        return false;
    }
}
