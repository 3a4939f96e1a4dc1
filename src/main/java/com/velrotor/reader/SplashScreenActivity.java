/*
 * Runs at launch. It starts loading all podcasts through the audio repository, then picks the
 * kiosk from the app config that matches the user's saved selection, or the first configured kiosk
 * when none matches. It opens KioskActivity on that kiosk's id and finishes itself.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.NavDrawerItemLayout;
import com.velrotor.reader.ui.KioskActivity;

import org.json.JSONObject;

/**
 * The launcher: while its logo shows, the podcasts are loaded, then the kiosk the user was in last opens.
 */
public class SplashScreenActivity extends BaseKtActivity {

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PreloadAllPodcast.Companion.preloadAllPodcasts(getAudioRepository());
        JSONObject kiosk = AppConfig.getConfig().getNavigation().getItem(UserConfig.getSelectedKiosk());
        if (kiosk == null) {
            // Used when the saved kiosk id matches no navigation item.
            kiosk = AppConfig.getConfig().getNavigation().getKiosks().get(0);
        }
        Intent intent = new Intent(this, KioskActivity.class);
        intent.putExtra(NavDrawerItemLayout.EXTRA_NAV_DRAWER_ITEM_ID, kiosk.optString("id"));
        startActivity(intent);
        // Takes the splash off the back stack, so back from the kiosk does not return here.
        finish();
    }
}
