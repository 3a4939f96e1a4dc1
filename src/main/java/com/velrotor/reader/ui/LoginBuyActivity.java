/*
 * Builds its tabs once in onCreate: each tab appears when its intent extra is true, and a missing
 * extra falls back to the matching boolean resource. The buy tab also needs a fragment from
 * AuthenticateManager, and the pager reads the tabs and titles lists by position. Tabs ask
 * getProvisional for the issue and call loggedIn on success, which returns RESULT_OK with the
 * caller's extras. When User holds an e-mail and password, these are kept as a pending Credential
 * and saved by onConnected once the credentials client connects.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.tabs.TabLayout;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.login.StandardLoginFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Login and buy: one tab for each way in that the kiosk allows (e-mail and password, subscription number, voucher,
 * buy). What worked goes back to the caller with the extras it was given, to go on with (open the issue).
 */
public class LoginBuyActivity extends BaseActivity {

    /**
     * Keys of boolean extras that switch single tabs on or off, read in onCreate.
     */
    public static final String SUPPORTS_LOGIN = "com.velrotor.areader.kiosk.supports_login";
    public static final String SUPPORTS_SUBSCRIPTION_NUMBER = "com.velrotor.areader.kiosk.supports_subscription_number";
    public static final String SUPPORTS_BUY = "com.velrotor.areader.kiosk.supports_buy";
    public static final String SUPPORTS_VOUCHER = "com.velrotor.areader.kiosk.supports_voucher";

    @Inject
    AuthenticateManager authenticateManager;

    /**
     * Filled together by addTab, so the title at each index belongs to the tab at that index.
     */
    private final List<Fragment> tabs = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Credential credentialToSave;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_buy);
        showBackNavigation();
        getSupportActionBar().setTitle(R.string.login_message_title);

        Intent intent = getIntent();
        // For example, with no SUPPORTS_LOGIN extra and loginbuy_show_login_tab true the login tab
        // is shown; an extra of false hides it whatever the resource says.
        if (intent.getBooleanExtra(SUPPORTS_LOGIN, appResources.getBoolean(R.bool.loginbuy_show_login_tab))) {
            addTab(new StandardLoginFragment(), R.string.login);
        }
        if (intent.getBooleanExtra(SUPPORTS_SUBSCRIPTION_NUMBER, appResources.getBoolean(R.bool.loginbuy_show_subscription_tab))) {
            addTab(new SubscriptionFragment(), R.string.subscription_number);
        }
        if (intent.getBooleanExtra(SUPPORTS_VOUCHER, appResources.getBoolean(R.bool.loginbuy_show_voucher_tab))) {
            addTab(new VoucherFragment(), R.string.voucher);
        }
        Fragment buy = authenticateManager.getBuyFragment();
        // A null buy fragment drops the tab even when the extra asks for it.
        if (buy != null && intent.getBooleanExtra(SUPPORTS_BUY, appResources.getBoolean(R.bool.loginbuy_show_buy_tab))) {
            addTab(buy, R.string.buy);
        }

        ViewPager pager = findViewById(R.id.login_buy_pager);
        // Only the tab on screen is resumed; the others stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        TabLayout tabLayout = findViewById(R.id.login_buy_tabs);
        tabLayout.setupWithViewPager(pager);
        // A message handed in by the caller is shown in a dialog as soon as the screen opens; null
        // or empty shows none.
        String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
        if (error != null && !error.isEmpty()) {
            showErrorDialog(error);
        }
    }

    private void addTab(Fragment fragment, int title) {
        tabs.add(fragment);
        titles.add(getString(title));
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        if (credentialToSave != null) {
            Auth.CredentialsApi.save(mCredentialsClient, credentialToSave);
            // Cleared so that a later connection does not save the same credential again.
            credentialToSave = null;
        }
    }

    /** The issue the login is for, or null. */
    public ProvisionalItem getProvisional() {
        // Null when the caller gave no EXTRA_PROVISIONAL.
        return (ProvisionalItem) getIntent().getSerializableExtra(EXTRA_PROVISIONAL);
    }

    /** The credentials worked: back to the caller, with what it gave. */
    public void loggedIn() {
        if (!TextUtils.isEmpty(User.getUsername()) && !TextUtils.isEmpty(User.getPassword())) {
            // Smart Lock keeps the e-mail and password that worked, once its client is connected
            credentialToSave = new Credential.Builder(User.getUsername()).setPassword(User.getPassword()).build();
            mCredentialsClient.connect();
        }
        Intent data = new Intent();
        // All extras the caller gave, the provisional issue among them, go back in the result.
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
