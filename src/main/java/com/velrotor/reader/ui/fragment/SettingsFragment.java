/*
 * Builds and runs the app's settings screen from a preference XML, backed by the named app
 * preferences file. onCreate inflates the XML, then each setup step either removes a category that
 * is switched off in resources or missing on the device, or sets its initial state and listeners.
 * While the fragment lives it listens for shared-preference changes, to refresh list summaries and
 * to act on the cloud messaging, auto download and auto delete keys. It also listens for media
 * mount and unmount broadcasts, to rebuild the storage location list. Choosing a new storage
 * location moves files on a background task, with a progress dialog fed by local broadcasts and a
 * wake lock held until the task finishes. onDestroy undoes both registrations made in onCreate.
 */
package com.velrotor.reader.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AutoDelete;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.utilities.RenameAndMoveFiles;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.AutoDeleteListPreference;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Preference screen that is also the change listener for the same shared preferences file its
 * widgets write to, so edits made through the UI come back through onSharedPreferenceChanged.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used as the log tag and as the wake lock tag while files are moved.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Argument key. When true in the fragment arguments, onCreate opens the auto delete list as
     * soon as the screen is built.
     */
    public static final String OPEN_AUTO_DELETE = "extra_open_auto_delete";
    /**
     * Same file the PreferenceManager is pointed at in onCreate, so reads here see the values the
     * preference widgets persist.
     */
    private SharedPreferences preferences;
    /**
     * Fetched once in onCreate and used for storage summary and label strings.
     */
    private VolatileResources volatileResources;
    /**
     * Kept so onDestroy can unregister exactly the instance registered on the application context.
     */
    private ExternalStorageBroadcastReceiver storageReceiver;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volatileResources = Application.getVR();
        // Must run before addPreferencesFromResource so the inflated preferences read and persist
        // into this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(ReaderPreferences.APP_PREFERENCES_NAME);
        preferences = getActivity().getSharedPreferences(ReaderPreferences.APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Paired with the unregister call in onDestroy; without it the fragment would keep
        // receiving callbacks after it is destroyed.
        preferences.registerOnSharedPreferenceChangeListener(this);
        // All setup steps below look preferences up by key, so they only work after the XML is
        // inflated here.
        addPreferencesFromResource(R.xml.preferences);

        // Several of these steps remove whole categories depending on resource flags or device
        // state, so later lookups of keys inside those categories can return null.
        setupMobileNetwork();
        setupAutoDownload();
        setupStorageLocation();
        setupAutoDelete();
        setupTracking();
        setupGoogleCloudMessaging();
        setupSignOut();
        setupOpenSourceLicenses();
        setupPrivacyPolicy();
        setupAppSummary();

        // Media mount broadcasts carry a file URI as data, and an intent with data only matches a
        // filter that declares a matching scheme, hence the file scheme.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentfilter.addDataScheme("file");
        storageReceiver = new ExternalStorageBroadcastReceiver();
        // Registered on the application context rather than the activity, so onDestroy must
        // unregister through that same context.
        Application.getAppContext().registerReceiver(storageReceiver, intentfilter);

        // Requires the fragment to be created with an arguments bundle.
        if (getArguments().getBoolean(OPEN_AUTO_DELETE, false)) {
            // Relies on the auto delete preference still being present, that is on
            // auto_delete_enable being true, because setupAutoDelete removes it otherwise.
            AutoDeleteListPreference autoDeletePreference = (AutoDeleteListPreference) findPreference("auto_delete");
            autoDeletePreference.show();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate before the superclass tears the fragment down.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        Application.getAppContext().unregisterReceiver(storageReceiver);
        super.onDestroy();
    }

    /*
     * Listen to preference changes because we display the selected value of list
     * preferences as the object description.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for keys with no widget, and instanceof is false for null, so
        // only list preferences get their summary refreshed.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            setSummary(pref);
        }
        // Only one branch runs per call, chosen by the changed key.
        if (key.equals("com.velrotor.reader.google_cloud_messaging_enabled")) {
            // Is Google Cloud Messaging enabled?
            boolean defaultValue = Application.getVR().getBoolean(R.bool.google_cloud_messaging_default_value);
            // The default comes from the same boolean resource, so an unset key counts as the
            // configured default.
            boolean cloudMessagingEnabled = sharedPreferences.getBoolean(key, defaultValue);
            if (cloudMessagingEnabled) {
                CloudMessagingUtilities.register();
            } else {
                CloudMessagingUtilities.unregister();
            }
        }
        else if (key.equals("com.velrotor.reader.use_auto_download")) {
            // User changed the auto download preferences setting
            boolean enable = sharedPreferences.getBoolean(key, false);
            Activity activity = this.getActivity();
            if (activity != null) {
                // On Lollipop and newer, auto download is scheduled as a job. Older versions use
                // the alarm-based receiver instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (enable) {
                        DownloadJobService.Companion.scheduleAutoDownloadJob(activity);
                    } else {
                        DownloadJobService.Companion.cancelAutoDownloadJob(activity);
                    }
                } else {
                    if (enable) {
                        AutoDownloadReceiver.configureAlarm(activity);
                    } else {
                        AutoDownloadReceiver.cancelAlarms(activity);
                    }
                }


            }
         }
         else if (key.equals("auto_delete")) {
            // When the key is missing, the resource default is used and then compared the same
            // way.
            String selectedValue = sharedPreferences.getString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value));
            // Value "0" means auto delete is off, so the prevent-auto-delete flag is cleared from
            // stored full catalogs.
            if (selectedValue.equals("0")) {
                // User decided NOT to auto delete anything any longer so for all previously downloaded full catalogs remove the preventAutoDelete property
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Holds the AutoDelete class monitor, so this clearing cannot interleave
                        // with other code that synchronizes on the same class.
                        synchronized (AutoDelete.class) {
                            DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper();
                            // Selects only catalogs whose partialcontent column equals the Full
                            // enum name, and copies them into a new list before iterating.
                            List<Catalog> catalogs = new ArrayList<Catalog>(dbHelper.getCatalogs(null, null, "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'"));
                            for (final Catalog catalog : catalogs) {
                                // Only catalogs that have the flag set are written back, so
                                // unchanged rows cause no database update.
                                if (catalog.getAutoDeletePrevention()) {
                                    catalog.setAutoDeletePrevention(false);
                                    dbHelper.updateCatalogPreventAutoDeleteState(catalog);
                                }
                            }
                        }
                        return null;
                    }
                };
                // Uses the thread pool so the work is not queued behind other tasks on the default
                // serial executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (getResources().getBoolean(R.bool.auto_delete_enable)) {
                new Thread(new AutoDelete()).start();
            }
        }


    }

    /**
     * Shows the entry text that matches the current value. The cast assumes a ListPreference is
     * passed, and a null preference is ignored.
     */
    public void setSummary(Preference pref){
        if (pref == null) {
            return;
        }
        ListPreference listPreference = (ListPreference) pref;
        pref.setSummary(listPreference.getEntry());
    }

    private void setupMobileNetwork() {
        // A missing or UNKNOWN mobile network info is taken to mean the device has no mobile
        // network, and the whole network category is removed.
        ConnectivityManager connMgr = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo == null || networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
            PreferenceScreen settings = (PreferenceScreen) findPreference("preference_screen");
            PreferenceCategory network_category = (PreferenceCategory) findPreference("network_category");
            settings.removePreference(network_category);
        } else {
            CheckBoxPreference download_preference = (CheckBoxPreference) findPreference("download_on_mobile_network");
            // Stored value, defaulting to false, is copied onto the checkbox so the UI matches the
            // file.
            boolean checked = preferences.getBoolean("download_on_mobile_network", false);
            download_preference.setChecked(checked);
            // The listener writes the value and updates the checkbox and the dependent dialog
            // option itself.
            download_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean checkedValue = (Boolean) newValue;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("download_on_mobile_network", checkedValue);
                    editor.apply();
                    ((CheckBoxPreference) preference).setChecked(checkedValue);
                    // Run method to update see dialog preference
                    updateSeeMobileNetworkDialog(checkedValue);
                    // Returning false stops the framework from applying the change a second time,
                    // since it has already been written and shown above.
                    return false;
                }
            });
            CheckBoxPreference see_dialog_preference = (CheckBoxPreference) findPreference("see_mobile_network_dialog");
            // Initial sync: when mobile downloads are allowed, the see-dialog option starts
            // disabled.
            updateSeeMobileNetworkDialog(checked);
            // Same pattern as above: store the value, show it on the checkbox, and reject the
            // framework's own update.
            see_dialog_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("see_mobile_network_dialog", (Boolean) newValue);
                    editor.apply();
                    ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
                    return false;
                }
            });
        }
    }

    /**
     * When downloading on mobile is allowed, the warning-dialog option is disabled and shown
     * unchecked. Otherwise it is enabled and restored from storage, defaulting to true.
     */
    private void updateSeeMobileNetworkDialog(boolean value){
        CheckBoxPreference see_dialog_preference = (CheckBoxPreference) findPreference("see_mobile_network_dialog");
        if (value){
            see_dialog_preference.setEnabled(false);
            see_dialog_preference.setChecked(false);
        } else {
            see_dialog_preference.setEnabled(true);
            see_dialog_preference.setChecked(preferences.getBoolean("see_mobile_network_dialog", true));
        }
    }

    @SuppressWarnings("deprecation")
    private void setupAutoDownload() {
        // If either the category or the root screen is missing from the XML, nothing is changed.
        PreferenceCategory auto_download_category = (PreferenceCategory) findPreference("use_auto_download_category");
        PreferenceScreen settings = (PreferenceScreen) findPreference("preference_screen");
        if (auto_download_category == null || settings == null) {
            // Views not found in layout
        } else if (!Application.getVR().getBoolean(R.bool.auto_download_enable)) {
            // Disabled in config; remove view
            settings.removePreference(auto_download_category);
        } else {
            // Checked state falls back to the resource default when the key has never been
            // written.
            CheckBoxPreference autoDownloadPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.use_auto_download");
            boolean defaultValue = Application.getVR().getBoolean(R.bool.auto_download_default_value);
            // The summary text is built with the default publications term filled in.
            autoDownloadPreference.setSummary(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.use_auto_download_summary));
            autoDownloadPreference.setChecked(preferences.getBoolean("com.velrotor.reader.use_auto_download", defaultValue));
        }
    }

    private void setupAutoDelete() {
        ListPreference autoDeletePreference = (ListPreference) findPreference("auto_delete");
        PreferenceGroup storage_group = (PreferenceGroup) findPreference("storage_group");
        // Removed only when both preferences are found and the feature is switched off in
        // resources.
        if (autoDeletePreference != null && storage_group != null && !Application.getVR().getBoolean(R.bool.auto_delete_enable)) {
            storage_group.removePreference(autoDeletePreference);
        }
    }

    private void setupTracking() {
        @SuppressWarnings("deprecation")
        PreferenceCategory tracking_category = (PreferenceCategory) findPreference("tracking_category");
        @SuppressWarnings("deprecation")
        PreferenceScreen settings = (PreferenceScreen) findPreference("preference_screen");
        if (tracking_category == null || settings == null) {
            // One or both views not found in layout
        } else if (Application.getVR().getBoolean(R.bool.hide_tracking_option)) {
            // Disabled in config; remove view
            settings.removePreference(tracking_category);
        } else {
            // Tracking option enabled in config
            final AppPrefs appPrefs = AppPrefs.Companion.instance();
            // The checkbox state is taken from AppPrefs, not read from the shared preferences file
            // directly.
            CheckBoxPreference analytics_checkbox = (CheckBoxPreference) findPreference("com.velrotor.reader.google_analytics_enabled");
            analytics_checkbox.setChecked(appPrefs.getTrackingEnabled());
            analytics_checkbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning tracking off tells every current tracker to stop and then clears the
                    // list. Turning it on builds the trackers again from the application context.
                    appPrefs.setTrackingEnabled((Boolean) newValue);
                    if (!(Boolean) newValue) {
                        for (AbstractTracker service : TrackingUtilities.INSTANCE.getTrackers()) {
                            service.enableTracking(false);
                        }
                        TrackingUtilities.INSTANCE.clear();
                    } else {
                        TrackingUtilities.INSTANCE.setupTrackers(getActivity().getApplicationContext());
                    }
                    // Returning true lets the framework persist and show the new checked state.
                    return true;
                }
            });
        }
    }

    private void setupGoogleCloudMessaging() {
        PreferenceCategory google_push_messaging_category = (PreferenceCategory) findPreference("com.velrotor.reader.google_push_messaging");
        PreferenceScreen settings = (PreferenceScreen) findPreference("preference_screen");
        // Either flag, the hide option or cloud messaging being off, is enough to remove the
        // category.
        final boolean hideGoogleCloudMessagingOption = Application.getVR().getBoolean(R.bool.hide_google_cloud_messaging_option);
        final boolean noCloudMessaging = !Application.getVR().getBoolean(R.bool.use_cloud_messaging);
        if (google_push_messaging_category == null || settings == null) {
            // Views not found in layout
        } else if (hideGoogleCloudMessagingOption || noCloudMessaging) {
            // Disabled in config; remove view
            settings.removePreference(google_push_messaging_category);
        } else {
            CheckBoxPreference push_messaging_enabled = (CheckBoxPreference) findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
            // The summary uses the singular publication term, unlike the auto download summary,
            // which uses the plural form.
            push_messaging_enabled.setSummary(ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.google_push_messaging_summary));
        }
    }

    private void setupSignOut() {
        Preference signOut = findPreference("sign_out");
        if (signOut == null) {
            return;
        }

        // With no stored credentials there is nothing to sign out of, so the entry is removed from
        // the app category.
        if (!User.hasCredentials()) {
            PreferenceCategory app_category = (PreferenceCategory) findPreference("com.velrotor.reader.app");
            if (app_category != null) {
                app_category.removePreference(signOut);
            }
        } else {
            // User has signed in before (has credentials)
            // Set account name as sign out preference summary, if available
            signOut.setSummary(
                    User.getUsername() != null ? User.getUsername() :
                            User.getSubscriptionNumber() != null ? User.getSubscriptionNumber() :
                                    User.getVoucher() != null ? User.getVoucher() :
                                            ""
            );

            // A click opens the host activity's sign-out dialog.
            bindClickListener("sign_out", new SignOutOnPreferenceClickListener());
        }
    }

    private void setupStorageLocation() {
        // Also called again from the mount receiver and after a successful move, so it must
        // rebuild the list from scratch each time.
        final ListPreference preference = (ListPreference) findPreference("storage_location");
        if (preference == null) {
            return;
        }

        // The listener is set again on every rebuild. This is harmless because it replaces the
        // previous one.
        preference.setOnPreferenceChangeListener(new StorageChangedListener());

        // In the code below, index 1 is offered as the SD card and index 0 as internal storage.
        File[] files = Storage.getInstance().getStorageDirs();

        List<CharSequence> entryValues = new ArrayList<>();
        List<CharSequence> entries = new ArrayList<>();

        // Entries and values are added together, so their positions stay aligned. The SD card is
        // listed first when the second directory exists and is mounted.
        if (files.length > 1 && files[1] != null && files[1].exists() && isStorageMounted(files[1])) {
            StatFs extStatFs = new StatFs(files[1].getAbsolutePath());
            long availableStorage = Storage.getFreeBytes(extStatFs);
            // Add external storage option to the list
            entries.add(buildStorageLabel(Application.getVR().getString(R.string.sd_card_storage),availableStorage));
            entryValues.add("SD_CARD");
        }

        // The first directory is offered only while primary external storage reports
        // MEDIA_MOUNTED.
        if (files.length > 0 && files[0] != null && files[0].exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Add internal storage option to the list
            StatFs intStatFs = new StatFs(files[0].getAbsolutePath());
            long availableStorage = Storage.getFreeBytes(intStatFs);
            entries.add(buildStorageLabel(Application.getVR().getString(R.string.internal_storage),availableStorage));
            entryValues.add("EXTERNAL");
        }

        // Set entries and entryValues to preference
        preference.setEntries(entries.toArray(new SpannableString[0]));
        preference.setEntryValues(entryValues.toArray(new CharSequence[0]));

        // Runs after the entry values are set, so the stored value can be matched against what is
        // now offered.
        restoreStorageSelection(preference, entryValues);

        // Disabled while downloads are running or pending, so storage cannot be switched in the
        // middle of a download.
        preference.setEnabled(!new DownloadManager().isDownloadsRunningOrPending());
    }

    /**
     * Picks the selection to show and, when the stored choice is no longer offered, persists the
     * fallback.
     */
    private void restoreStorageSelection(final ListPreference preference, List<CharSequence> entryValues) {
        String storage_value = ReaderPreferenceUtilities.getPreferencesString("storage_location","EXTERNAL");

         // Example: "SD_CARD" is stored but the card was removed. If "EXTERNAL" is still offered,
         // that becomes the value; otherwise "INTERNAL" is used.
         if ("SD_CARD".equals(storage_value)) {
            if (entryValues.contains(storage_value)) {
                // Last selected SD card is still available
                preference.setValue("SD_CARD");
                preference.setSummary(volatileResources.getString(R.string.sd_card_storage));
            } else if (entryValues.contains("EXTERNAL")){
                // Last selected external storage no longer exist (ex. card has been removed)
                ReaderPreferenceUtilities.setPreferenceValue("storage_location", "EXTERNAL");
                preference.setValue("EXTERNAL");
                preference.setSummary(volatileResources.getString(R.string.internal_storage));
            } else {
                ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
                preference.setValue("INTERNAL");
                preference.setSummary(volatileResources.getString(R.string.internal_storage));
            }
        } else if ("EXTERNAL".equals(storage_value) && entryValues.contains(storage_value)) {
            preference.setValue("EXTERNAL");
            preference.setSummary(volatileResources.getString(R.string.internal_storage));
        } else {
            ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
            preference.setValue("INTERNAL");
            preference.setSummary(volatileResources.getString(R.string.internal_storage));
        }
    }

    /**
     * Before KitKat there is no per-path storage state call, so the path is treated as mounted.
     */
    private boolean isStorageMounted(File file){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            String state = Environment.getStorageState(file);
            return state.equals(Environment.MEDIA_MOUNTED);
        }
        return true;
    }

    @NonNull
    private SpannableString buildStorageLabel(String locationLabel,long availableStorage) {
        // A negative byte count produces just the plain label. Example: 5368709120 bytes / 1024 /
        // 1024 / 1024 = 5.0, giving "label\n5.0 GB " followed by the free-space word.
        if (availableStorage >= 0L){
            double availableSpace = (double) availableStorage;
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(1);
            decimalFormat.setMaximumFractionDigits(1);
            String spaceString = "\n" + decimalFormat.format(availableSpace / 1024 / 1024 / 1024) + " GB " + volatileResources.getString(R.string.free);

            SpannableString spannableString = new SpannableString(locationLabel + spaceString);
            // The spans start at the newline, so only the free-space line is drawn at 0.8 size and
            // in gray.
            int offSet = locationLabel.length();
            spannableString.setSpan(new RelativeSizeSpan(0.8f), offSet, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), offSet, spannableString.length(), 0);
            return spannableString;
        }
        return new SpannableString(locationLabel);
    }


    private void setupOpenSourceLicenses() {
        bindClickListener("open_source_licenses", new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Any earlier licenses dialog with the same tag is removed first, so repeated taps
                // do not stack copies. The back stack entry lets Back dismiss it.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("dialog_licenses");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                OpenSourceLicensesDialog licenses = new OpenSourceLicensesDialog();
                licenses.show(ft, "dialog_licenses");
                return false;
            }
        });
    }

    private void setupPrivacyPolicy() {
        String privacyPolicyUrl = Application.getVR().getString(R.string.privacy_policy_url);
        // With no URL configured, the privacy policy entry is removed from the app category.
        if (TextUtils.isEmpty(privacyPolicyUrl)) {
            PreferenceGroup app_category = (PreferenceGroup) findPreference("com.velrotor.reader.app");
            Preference privacyPolicyPreference = findPreference("privacy_policy");
            if (privacyPolicyPreference != null && app_category != null) {
                app_category.removePreference(privacyPolicyPreference);
            }
        }
        bindClickListener("privacy_policy", new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Activity activity = getActivity();
                // The URL and title are read again at click time, then passed to the in-app web
                // activity.
                String privacyPolicyUrl = Application.getVR().getString(R.string.privacy_policy_url);
                String privacyPolicyTitle = Application.getVR().getString(R.string.privacy_policy_title);
                WebActivity.openWebActivity(activity, privacyPolicyUrl, privacyPolicyTitle);
                return true;
            }
        });
    }

    /**
     * This class extends BroadcastReceiver to setup a receiver for the mount and unmount events on external storage
     */
    public class ExternalStorageBroadcastReceiver extends BroadcastReceiver {

        /**
         * Each mount or unmount rebuilds the storage list, so free space, the offered options and
         * any fallback selection reflect the new state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d(TAG, "ExternalStorageBroadcastReceiver got action " + intent.getAction());
            SettingsFragment.this.setupStorageLocation();
        }
    }

    private class SignOutOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The sign-out dialog is shown only when the fragment is hosted by SettingsActivity.
            // The click is reported as handled either way.
            final Activity activity = getActivity();
            if (activity != null && activity instanceof SettingsActivity) {
                ((SettingsActivity) activity).showSignOutDialog();
            }

            return true;
        }
    }

    /**
     * Moves files from the current storage location to the chosen one. The new value is saved only
     * after the move succeeds.
     */
    private class StorageChangedListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            final String selected = (String) newValue;
            // The current value is read from the shared preferences, defaulting to "EXTERNAL" like
            // restoreStorageSelection.
            final String current = preferences.getString("storage_location", "EXTERNAL");

            // Choosing the same location is rejected without doing any work.
            if (selected.equals(current)) {
                return false;
            }

            if (!selected.equals(current)) {
                final Activity activity = getActivity();
                // With no attached activity, nothing is moved and the selection stays unchanged.
                if (activity != null) {
                    // Shown as non-cancelable so the user cannot leave the dialog while files are
                    // being moved.
                    final ProgressDialog progress = new ProgressDialog(activity);
                    progress.setMessage(Application.getVR().getString(R.string.moving_publications_message));
                    progress.setCancelable(false);
                    progress.setIndeterminate(false);
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.show();

                    final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The long extras are narrowed to int. Example: total 40 and moved 10
                            // set the maximum to 40 and the bar to 10.
                            if (intent.getAction().equals("com.velrotor.reader.file.moved.action")) {
                                int movedFiles = (int) intent.getLongExtra("com.velrotor.areader.moved_files", 0L);
                                int totalFiles = (int) intent.getLongExtra("com.velrotor.areader.total_files", 0L);
                                if (progress != null && progress.isShowing()) {
                                    progress.setMax(totalFiles);
                                    progress.setProgress(movedFiles);
                                }
                            }
                        }
                    };
                    // Registered before the task starts so early progress broadcasts are not
                    // missed. It is unregistered in onPostExecute.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(progressReceiver, new IntentFilter("com.velrotor.reader.file.moved.action"));

                    PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    // A partial wake lock with a 60-minute timeout keeps the CPU running, and the
                    // window flag keeps the screen on. Both are released or cleared in
                    // onPostExecute.
                    wl.acquire(TimeUnit.MINUTES.toMillis(60));
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                        // Set on the background thread and read in onPostExecute, so the UI can
                        // tell an I/O failure with a message from other failures.
                        String errorMessage = null;

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Each storage value maps to its root directory. If either one is
                            // null, the move is skipped and the task reports failure without a
                            // message.
                            File currentDir = Storage.getStorage(current).getFile(null);
                            File selectedDir = Storage.getStorage(selected).getFile(null);
                            if (currentDir != null && selectedDir != null) {
                                RenameAndMoveFiles rAmF = new RenameAndMoveFiles();
                                try {
                                    // An IOException stores its message for the error dialog and
                                    // ends the task with failure.
                                    rAmF.moveFilesBetweenStorageLocation(currentDir, selectedDir);
                                } catch (IOException e) {
                                    // Get the error message
                                    errorMessage = e.getMessage();
                                    return false;
                                }
                                return true;
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            // Unregistered first so no late progress broadcast touches the dialog
                            // after it is dismissed.
                            LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);

                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            // On success the choice is saved, the list value and summary are
                            // updated, and then the list is rebuilt so the free-space figures
                            // reflect the moved files.
                            if (success) {
                                // Set the preference setting
                                ReaderPreferenceUtilities.setPreferenceValue("storage_location", selected);
                                // Set the new values in the ListPreference in view
                                if ("SD_CARD".equals(selected)){
                                    ((ListPreference) preference).setValue("SD_CARD");
                                    preference.setSummary(volatileResources.getString(R.string.sd_card_storage));
                                } else if ("EXTERNAL".equals(selected)) {
                                    ((ListPreference) preference).setValue("EXTERNAL");
                                    preference.setSummary(volatileResources.getString(R.string.internal_storage));
                                } else {
                                    ((ListPreference) preference).setValue("INTERNAL");
                                    preference.setSummary(volatileResources.getString(R.string.internal_storage));
                                }
                                // Update amount of free memory available in listpreference
                                setupStorageLocation();
                            }

                            // A failure with a captured message shows an alert with that message.
                            // Any other failure shows a generic toast.
                            if (!success && activity != null) {
                                // Show error message
                                if (errorMessage != null) {
                                    new AlertDialog.Builder(activity)
                                            .setMessage(errorMessage)
                                            .setTitle(R.string.error)
                                            .setNeutralButton(R.string.ok, null)
                                            .setCancelable(true)
                                            .show();
                                } else {
                                    String errorMsg = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.error_moving_files);
                                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Checked first because the 60-minute timeout may already have
                            // released the lock.
                            if (wl.isHeld()) {
                                wl.release();
                            }
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                    };

                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // The framework never stores the value itself. The selection is saved only in
            // onPostExecute after a successful move.
            return false;
        }
    }


    /**
     * Makes the app summary entry open VersionActivity when tapped. If the entry is not in the
     * XML, nothing is bound.
     */
    private void setupAppSummary() {
        if (findPreference("app_summary") == null) {
            return;
        }
        bindClickListener("app_summary", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(preference.getContext(), VersionActivity.class);
                startActivity(intent);
                L.isVerboseLogging = true;
                return false;
            }
        });
    }

    /**
     * Does nothing when no preference exists for the key, so callers can bind keys that may have
     * been removed.
     */
    private void bindClickListener(String key, Preference.OnPreferenceClickListener listener){
        final Preference preference = findPreference(key);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(listener);
    }
}
