/*
 * Shows the app's name, version name and version code, filled into the version_text string
 * resource, under a back-navigable action bar titled with the version string; injection goes
 * through the generic component.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.widget.TextView;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.template.BuildConfig;

/**
 * The app's name and version.
 */
public class VersionActivity extends BaseActivity {

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set first, because findViewById below looks up version_text
        // inside this layout.
        setContentView(R.layout.activity_version);
        showBackNavigation();
        getSupportActionBar().setTitle(R.string.version);
        ((TextView) findViewById(R.id.version_text)).setText(
                getString(R.string.version_text, getString(R.string.app_name), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }
}
