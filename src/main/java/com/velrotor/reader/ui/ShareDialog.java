/*
 * Builds a chooser of apps that can receive shared content for either an article or an RSS feed,
 * then sends an ACTION_SEND intent to the app the user picks. The two public entry points write
 * the static fields shareText, trackingType, rssFeed and article, and showChooser and the static
 * shareWith read them later, when an entry is tapped. Because that state is static, starting
 * another share before the tap changes what the earlier chooser sends. For articles, a sharing
 * token is fetched over the network and placed in a link. Mail apps get a subject and an HTML body
 * from putEmailExtras, other apps get shareText as plain text, and every share is reported to
 * tracking.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.VolatileResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Response;

public class ShareDialog {

    private static final String TAG = "ShareDialog";
    /**
     * Plain text given to non-mail apps: for articles it is set only in onPostExecute, after the
     * token request ends; for RSS it is the feed URL.
     */
    private static String shareText;
    /**
     * Per-instance handle, kept so a repeat call does not stack a second chooser on one that is
     * still showing.
     */
    private AlertDialog chooserDialog;
    private static AbstractTracker.Type trackingType;
    /**
     * At most one of rssFeed and article is non-null after an entry point runs, because each entry
     * point clears the other field; shareWith checks rssFeed first.
     */
    private static FullRSS rssFeed = null;
    private static Article article = null;

    /**
     * Clears any RSS state, stores the article, and builds the share link on a background thread;
     * the chooser appears only once the link is ready.
     */
    public void showArticleSharingDialog(final Activity activity, final Article article) {

        trackingType = AbstractTracker.Type.Article;
        rssFeed = null;
        ShareDialog.article = article;
        // Runs on THREAD_POOL_EXECUTOR instead of the default serial executor, so it does not
        // queue behind other AsyncTasks in the app.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // With no network the result is "", so shareText becomes empty, the chooser still
                // opens, and non-mail apps receive empty text.
                if (NetworksUtility.noNetworkAvailable()) {
                    return "";
                }

                VolatileResources vr = Application.getVR();
                // Stays null if the token request throws, and is still passed to the TOKEN
                // placeholder below.
                String token = null;
                String generateTokenURL = URLHelper.enrichUrl(Replace
                        .in(vr.getString(R.string.url_social_sharing_generate_token)))
                        .replaceOptional("CUSTOMER", article.getCustomer())
                        .replaceOptional("ARTICLE_REF", article.getRefID())
                        .format()
                        .toString();

                Response response = null;
                try {
                    response = URLHelper.getHttpResponse(generateTokenURL);
                    // The whole response body is read as the token text.
                    token = response.body().string();
                } catch (IOException e) {
                    L.e(TAG, vr.getString(R.string.log_error_fetching_sharing_token, generateTokenURL));
                } finally {
                    // Runs on success and on failure; response is still null here if
                    // getHttpResponse threw before assigning it.
                    Utils.closeResponse(response);
                }

                String hostName = vr.getString(R.string.share_hostname);
                // Fills the send-token template with host name, customer, catalog number, article
                // ref, external id and token to form the link that is shared.
                return URLHelper.enrichUrl(Replace
                        .in(vr.getString(R.string.url_social_sharing_send_token)))
                        .replaceOptional("HOSTNAME", hostName)
                        .replaceOptional("CUSTOMER", article.getCustomer())
                        .replaceOptional("CATALOG", article.getCatalogNumber())
                        .replaceOptional("ARTICLE_REF", article.getRefID())
                        .replaceOptional("EXTERNAL_ID", article.getExternalId())
                        .replaceOptional("TOKEN", token)
                        .format()
                        .toString();
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, which showChooser needs in order to build
                // and show the dialog.
                shareText = result;
                showChooser(activity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Synchronous path: nothing is fetched, shareText is simply the feed URL, and the article is
     * cleared so shareWith takes the RSS branch.
     */
    public void showRssSharingDialog(final Activity activity, final FullRSS rss) {
        trackingType = AbstractTracker.Type.RSS;
        shareText = rss.getUrl();
        rssFeed = rss;
        article = null;
        showChooser(activity);
    }

    /**
     * Static, so it reads the static share state as it is at tap time, not as it was when the
     * chooser opened.
     */
    private static void shareWith(Activity activity, final ShareProvider providerInfo) {

        Intent shareIntent = new Intent();
        // The explicit component sends the intent straight to the chosen activity, with no system
        // picker.
        shareIntent.setComponent(new ComponentName(providerInfo.packageName, providerInfo.activityName));
        shareIntent.setAction(Intent.ACTION_SEND);
        // Default type; the mail branch changes it to text/html, and putRssExtras sets it back to
        // text/plain.
        shareIntent.setType("text/plain");
        // exclude from recent tasks
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // isEmail is true only for entries that came from the mailto: query in showChooser.
        if (providerInfo.isEmail) {

            shareIntent.setType("text/html");

            // If both rssFeed and article are null, the mail intent carries no subject or text
            // extras.
            if (rssFeed != null) {
                putRssExtras(shareIntent);
            } else if (article != null) {
                putEmailExtras(activity, providerInfo, shareIntent);
            }

            // Every mail-app share is tracked as Mail, whatever its package name.
            TrackingUtilities.INSTANCE.trackSharing(
                    article != null ? article.getCatalog() : null,
                    article,
                    rssFeed,
                    trackingType,
                    AbstractTracker.SharingTarget.Mail);

        } else {
            // For articles this is the link stored by onPostExecute, or "" when there was no
            // network.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            TrackingUtilities.INSTANCE.trackSharing(
                    article != null ? article.getCatalog() : null,
                    article,
                    rssFeed,
                    trackingType,
                    sharingTargetFor(providerInfo.packageName));
        }

        shareIntent.setPackage(providerInfo.packageName); // enable custom share apps
        // FLAG_ACTIVITY_NEW_TASK and exclude-from-recents, set above, make the target open in its
        // own task, which is kept out of the recents list.
        activity.startActivity(shareIntent);
    }

    /**
     * Show dialog with a list of share options
     */
    private void showChooser(final Activity activity) {

        // The provider list is built in three steps (mail apps, then text/plain ACTION_SEND apps,
        // then the clipboard entry) and only sorted afterwards.
        final PackageManager pm = Application.getAppContext().getPackageManager();
        final List<ShareProvider> providers = new ArrayList<ShareProvider>();

        // Including email apps only
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The mailto: query finds apps that handle mail addresses; these become the isEmail
        // entries.
        emailIntent.setData(Uri.parse("mailto:"));
        List<ResolveInfo> emailInfos = pm.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo resolveInfo : emailInfos) {
            ShareProvider shareProvider = createShareProvider(resolveInfo, true);
            // contains uses ShareProvider.equals (package name and label only), so an app found by
            // both queries stays once, as its mail entry, because mail apps are added first.
            if (shareProvider != null && !providers.contains(shareProvider)) {
                providers.add(shareProvider);
            }
        }

        // Including remaining share apps
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> shareInfos = pm.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : shareInfos) {
            ShareProvider shareProvider = createShareProvider(resolveInfo, false);
            if (shareProvider != null && !providers.contains(shareProvider)) {
                providers.add(shareProvider);
            }
        }

        // + Add 'Copy to clipboard'
        providers.add(new ShareProvider(
                Application.getAppContext().getPackageName(),
                Application.getVR().getString(R.string.copy_to_clipboard),
                "com.velrotor.reader.ui.ShareToClipboardActivity",
                Application.getVR().getDrawable(R.drawable.icon),
                false));

        // The clipboard entry is added unconditionally, so the list never has zero entries; with
        // exactly one entry (no external app found) the clipboard activity is started directly
        // without a dialog.
        if (providers.size() > 1) {

            // Sort by label
            Collections.sort(providers, new Comparator<ShareProvider>() {
                @Override
                public int compare(ShareProvider share1, ShareProvider share2) {
                    // String.compareTo is case-sensitive, so labels starting with a capital letter
                    // come before lower-case ones; labels are never null because the constructor
                    // maps null to "".
                    return share1.label.compareTo(share2.label);
                }
            });

            // Create adapter
            ChooserArrayAdapter adapter = new ChooserArrayAdapter(
                    Application.getAppContext(),
                    R.layout.share_dialog_item,
                    providers);

            // Show dialog if activity still is active
            if (activity != null && !activity.isFinishing()) {
                // A chooser that is still showing is left alone, but the static share state has
                // already been overwritten by the entry point.
                if ((chooserDialog == null) || !chooserDialog.isShowing()) {
                    // The dialog is built with the activity, because a dialog needs an activity
                    // window, while the adapter only needs the application context.
                    chooserDialog = new AlertDialog.Builder(activity)
                            .setTitle(Application.getVR().getString(R.string.rss_share_intentpicker_title))
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the sorted list, which is in the same order as
                                    // the adapter rows.
                                    shareWith(activity, providers.get(which));
                                }
                            })
                            .create();
                    chooserDialog.show();
                }
            }
        } else if (providers.size() == 1) {
            shareWith(activity, providers.get(0));
        }
    }

    /**
     * Maps five fixed package names to tracking targets; any other package, including this app's
     * own clipboard entry, gives Unknown.
     */
    private static AbstractTracker.SharingTarget sharingTargetFor(String packageName) {
        switch (packageName) {
            case "com.android.mms":
                return AbstractTracker.SharingTarget.SMS;
            case "com.twitter.android":
                return AbstractTracker.SharingTarget.Twitter;
            case "com.google.android.apps.plus":
                return AbstractTracker.SharingTarget.GooglePlus;
            case "com.facebook.katana":
                return AbstractTracker.SharingTarget.Facebook;
            case "com.linkedin.android":
                return AbstractTracker.SharingTarget.LinkedIn;
            default:
                return AbstractTracker.SharingTarget.Unknown;
        }
    }

    /**
     * Uses the application's label and icon, not the activity's, so two share activities of one
     * app get the same label and collapse into one entry in showChooser. Returns null when the
     * package cannot be looked up, and callers skip null entries.
     */
    private ShareProvider createShareProvider(final ResolveInfo resolveInfo, final boolean isEmail) {
        PackageManager packageManager = Application.getAppContext().getPackageManager();
        final String packageName = resolveInfo.activityInfo.packageName;
        final String activityName = resolveInfo.activityInfo.name;
        try {
            final CharSequence packageLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            final Drawable icon = packageManager.getApplicationIcon(packageName);
            return new ShareProvider(packageName, packageLabel, activityName, icon, isEmail);
        } catch (final PackageManager.NameNotFoundException e) {
            L.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Equality and hashCode use only packageName and label; activityName, icon and isEmail are
     * ignored, which is what the duplicate check in showChooser relies on.
     */
    public class ShareProvider {
        String packageName;
        String label;
        String activityName;
        Drawable icon;
        boolean isEmail;

        public ShareProvider(String _packageName, CharSequence _label, String _activityName, Drawable _icon, boolean _isEmail) {
            packageName = _packageName;
            // A null label becomes "" so that sorting and equals never call a method on null.
            label = _label != null ? _label.toString() : "";
            activityName = _activityName;
            icon = _icon;
            isEmail = _isEmail;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Requires the exact class, so subclasses never count as equal.
            if ((other == null) || (ShareProvider.class != other.getClass())) {
                return false;
            }
            ShareProvider that = (ShareProvider)other;
            if (!this.packageName.equals(that.packageName)) {
                return false;
            }
            return this.label.equals(that.label);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal providers have equal
            // hashes.
            int result = packageName.hashCode();
            result = 31 * result + label.hashCode();
            return result;
        }
    }

    /**
     * Called from the dialog click on the UI thread. It blocks that thread for up to 20 seconds
     * while a pool thread fetches a new token, then builds the subject, an HTML body and a
     * plain-text copy.
     */
    private static void putEmailExtras(Activity activity, final ShareProvider providerInfo, Intent shareIntent) {
        final VolatileResources vr = Application.getVR();

        // Generate token (we need to block until we got the result)
        AsyncTask<Void, Void, String> tokenTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String generateTokenURL = URLHelper.enrichUrl(Replace
                        .in(vr.getString(R.string.url_social_sharing_generate_token)))
                        .replaceOptional("CUSTOMER", article.getCustomer())
                        .replaceOptional("ARTICLE_REF", article.getRefID())
                        .format()
                        .toString();
                Response response = null;
                try {
                    response = URLHelper.getHttpResponse(generateTokenURL);
                    return response.body().string();
                } catch (IOException e) {
                    L.e(TAG, vr.getString(R.string.log_error_fetching_sharing_token, generateTokenURL));
                } finally {
                    Utils.closeResponse(response);
                }
                // An IOException ends in "", the same value the caller uses for timeouts.
                return "";
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // get(20, SECONDS) waits on the calling thread; after an interrupt, a task failure or a
        // timeout, token stays "".
        String token = "";
        try {
            token = tokenTask.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            L.e(TAG, e.getMessage(), e);
        }

        String hostName = vr.getString(R.string.share_hostname);
        // An empty token gives an empty articleURL, so the URL placeholders in header and footer,
        // and the plain-text append below, all get "".
        String articleURL = TextUtils.isEmpty(token) ? "" : URLHelper.enrichUrl(Replace
                .in(vr.getString(R.string.url_social_sharing_send_token)))
                .replaceOptional("HOSTNAME", hostName)
                .replaceOptional("CUSTOMER", article.getCustomer())
                .replaceOptional("CATALOG", article.getCatalogNumber())
                .replaceOptional("ARTICLE_REF", article.getRefID())
                .replaceOptional("EXTERNAL_ID", article.getExternalId())
                .replaceOptional("TOKEN", token)
                .format()
                .toString();

        // Subject information for article sharing
        String catalogNameOfCatalog = (article.getCatalog() != null) ? article.getCatalog().getNameOfCatalog() : "";
        // Both values fall back to "" when the article has no catalog; the date is reformatted
        // with the email_date_format resource.
        String catalogPublished = (article.getCatalog() != null) ? DateHelper.convertYYYYMMDD2Format(article.getCatalog().getPublished(), Application.getVR().getString(R.string.email_date_format)) : "";

        String subjectText = URLHelper.enrichUrl(Replace
                .in(R.string.email_sharing_subject))
                .replaceOptional("APP_NAME", vr.getText(R.string.app_name))
                .replaceOptional("TITLE", article.getTitle())
                .replaceOptional("PUBLICATION_TITLE", catalogNameOfCatalog)
                .replaceOptional("PUBLICATION_DATE", catalogPublished)
                .format()
                .toString();

        // Header information for article sharing
        String emailHeader = URLHelper.enrichUrl(Replace
                .in(R.string.email_sharing_header))
                .replaceOptional("APP_NAME", vr.getText(R.string.app_name))
                .replaceOptional("TITLE", article.getTitle())
                .replaceOptional("PUBLICATION_TITLE", catalogNameOfCatalog)
                .replaceOptional("PUBLICATION_DATE", catalogPublished)
                .replaceOptional("URL", articleURL)
                .format()
                .toString();

        // Footer information for article sharing
        String emailFooter = URLHelper.enrichUrl(Replace
                .in(R.string.email_sharing_footer))
                .replaceOptional("APP_NAME", vr.getText(R.string.app_name))
                .replaceOptional("TITLE", article.getTitle())
                .replaceOptional("PUBLICATION_TITLE", catalogNameOfCatalog)
                .replaceOptional("PUBLICATION_DATE", catalogPublished)
                .replaceOptional("URL", articleURL)
                .format()
                .toString();

        // Content information for article sharing
        StringBuilder content = new StringBuilder(article.getRawContent());
        // The configured limit applies only for values from 0 to 59999; -1 or any value of 60000
        // or more turns it off. Example: limit 500 and 1200 characters of content leave 500
        // characters plus "...<br><br>".
        int charLimit = vr.getInteger(R.integer.email_content_limit);

        // Configurable character limit for the content to include in share.
        if ((charLimit > -1) && (charLimit < 60000)) {
            if (content.length() > charLimit) {
                content.delete(charLimit, content.length());
                content.append("...<br><br>");
            }
        }

        // The hard cap runs after the configured one. A limit of 59995 gives 59995 + 11 = 60006
        // characters, so this cut applies as well and adds the too-large note.
        if (content.length() > 60000) {
            // Cap the content at 60000 characters and tell the user the article was cut
            content.delete(60000, content.length());
            content.append("...<br><br>");
            content.append(vr.getString(R.string.article_is_too_large).toUpperCase());
            // A Toast needs a Looper thread; this works here because putEmailExtras runs on the UI
            // thread from the click.
            Toast.makeText(activity, R.string.article_is_too_large, Toast.LENGTH_LONG).show();
        }

        // Assemble email content
        String bodyHTML = "<html><body>" +
                "<p>" + emailHeader + "</p>" +
                ((article.getSupertitle().length() > 0) ? "<p><h1>" + article.getSupertitle() + "</h1></p>" : "") +
                "<p><h2><large>" + article.getTitle() + "</large></h2></p>" +
                ((article.getSubtitle().length() > 0) ? "<p><b><medium>" + article.getSubtitle() + "</medium></b></p>" : "") +
                "<small>" + content.toString() + "</small>" +
                "<br>" + emailFooter + "<br>" +
                "</body></html>";

        // Strip all html for non-html clients
        String bodyPlain = Html.fromHtml(bodyHTML).toString();

        // Append the article URL to the plain text for Gmail and Inbox when the footer uses [URL]
        if (vr.getString(R.string.email_sharing_footer).contains("[URL]") && (
                providerInfo.packageName.equals("com.google.android.gm") || // GMail
                        providerInfo.packageName.equals("com.google.android.apps.inbox"))) { // Inbox
            // Appended with no separator, only when the footer template contains "[URL]" and the
            // target is one of two specific mail packages.
            bodyPlain += articleURL;
        }

        // All three extras are set, so the receiving app can use either the HTML text or the plain
        // text.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, bodyHTML);
        shareIntent.putExtra(Intent.EXTRA_TEXT, bodyPlain);
    }

    /**
     * Called only from the mail branch of shareWith. It resets the type to text/plain, replacing
     * text/html, and sets a body of app text, a blank line, the feed title and the feed URL, with
     * nothing fetched from the network.
     */
    private static void putRssExtras(Intent shareIntent) {
        String appName = Application.getVR().getString(R.string.app_name);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Replace
                .in(R.string.rss_share_subject)
                .replaceOptional("NEWS_FROM", Application.getVR().getString(R.string.rss_news_from))
                .replaceOptional("APP_NAME", appName)
                .replaceOptional("TITLE", rssFeed.getTitle())
                .format()
                .toString());
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Application.getVR().getString(R.string.rss_body_text, appName) + "\n\n" + rssFeed.getTitle() + "\n" + rssFeed.getUrl());
    }
}
