/*
 * Runs paged archive searches against a server URL built from the query, a date window and a list
 * of titles, and shows the pages in a RecyclerView. A submitted query goes through search(), which
 * resets the offsets and loads the first page; scrolling then calls onLoadMore, which fetches each
 * next page by the offset the last response gave. A calendar tooltip lets the user pick from and
 * to dates, with the lower bound fetched once by GetDatesFromTitles. Query, dates, pages and popup
 * state go into the instance bundle and are restored in onCreate.
 */
package com.velrotor.reader;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.adapters.ArchiveSearchAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.ui.ToolTip;
import com.velrotor.reader.ui.ToolTipRelativeLayout;
import com.velrotor.reader.ui.ToolTipView;
import com.velrotor.reader.ui.parser.ArchiveSearchParser;
import com.velrotor.reader.view.EndlessScrollListenerWithItemCount;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewGoneCallback so the tooltip layout can report when the popup disappears, which
 * hides the layout and clears popupVisible.
 */
public class ArchiveSearchActivity extends BaseActivity implements ToolTipView.ViewGoneCallback {
  /**
   * Intent extra with an initial query; when present and there is no saved state, onCreate submits
   * it through the search view.
   */
  public static final String QUERY = "extra_query";
  /**
   * Intent extra with a String array of titles; getTitles prefers it over the resource list and
   * the first kiosk's titles.
   */
  public static final String TITLES = "extra_titles";

  private static final String LOG_TAG = ArchiveSearchActivity.class.getSimpleName();

  private SearchView searchView;
  private RecyclerView recyclerView;
  private ArchiveSearchAdapter adapter;
  /**
   * The running first-page search, kept so a new search or onDestroy can cancel it; load-more
   * tasks are not stored here.
   */
  private AsyncTask<Void, Void, ArchiveSearchResultSet> searchTask;
  private ProgressBar spinner;
  private EndlessScrollListenerWithItemCount scrollListener;

  /**
   * True while the date popup layout is shown; onBackPressed closes the popup instead of leaving,
   * and the flag is saved so a recreated screen reopens it.
   */
  private Boolean popupVisible = false;
  /**
   * The last accepted query, read by buildSearchUrl, which trims and URL-encodes it.
   */
  private String query = "";
  /**
   * Mirrors the empty-state layout; while true the layout manager refuses vertical scrolling.
   */
  private boolean watermarkVisible;

  private int totalResults = 0;
  /**
   * currentOffset is the offset of the page last requested and nextOffset the one the server named
   * as next; onLoadMore does nothing while they are equal and marks the end when nextOffset is
   * negative.
   */
  private int currentOffset;
  private int nextOffset;

  private TextView dateFromView;
  private TextView dateToView;
  private ImageButton clearDateFromButton;
  private ImageButton clearDateToButton;

  /**
   * Every page loaded for the current query, in order; this list is what gets saved to the bundle
   * and replayed into a new adapter on restore.
   */
  private ArrayList<SearchResultSet> searchResults = new ArrayList<>();
  /**
   * Chosen dates as display strings in the archive_datepicker_date_format pattern, empty when
   * unset; buildSearchUrl converts them to yyyy-MM-dd.
   */
  private String dateFrom = "";
  private String dateTo = "";
  /**
   * Earliest archive date for the titles in display format, loaded by loadDateLimits and cached so
   * reopening the popup skips the network call.
   */
  private String minDateForCustomer = "";
  private ToolTipRelativeLayout toolTipLayout;
  private ToolTipView toolTipView;
  private ImageButton calendarButton;
  private String[] titles;
  /**
   * Backing calendars for the two pickers in Copenhagen time; each dialog takes one of its bounds
   * from the other calendar.
   */
  private Calendar dateFromCalendar;
  private Calendar dateToCalendar;

  /**
   * Lower bound of the from picker; starts as now and is replaced by a restored value or the
   * server's min date.
   */
  private Date minDate;
  /**
   * The current instant when last computed, used as the upper bound of the to picker.
   */
  private long maxDateMillis;

  /**
   * Binds the search view to this activity's searchable configuration; returning true from
   * onQueryTextSubmit marks the submit as handled so no search intent is launched, and returning
   * false on text change leaves default behaviour to the view.
   */
  private void setupSearchView() {
    searchView = ((SearchView) findViewById(R.id.archive_search_view));

    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setIconifiedByDefault(false);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        if (query.length() < 3) { // a query needs at least 3 characters
          showErrorDialog(appResources.getString(R.string.empty_search_watermark_text));
        } else {
          // The field is set before search() because buildSearchUrl reads the field, not this
          // parameter.
          ArchiveSearchActivity.this.query = query;
          search();
          searchView.clearFocus();
        }
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });
    searchView.requestFocus();
  }

  @Override
  public void injectDaggerComponent() {
    GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 9001 is handled: on success the nav drawer is refreshed for the new
    // credentials and the item, page and result set carried back in the intent are opened. The
    // spinner is shown first and hidden on cancel; open() hides it on its network-related failure
    // paths.
    if (requestCode == 9001) {
      setSpinnerState(true);
      if (resultCode == RESULT_OK) {
        updateNavDrawerOnUpdatedCredentials();
        open((ProvisionalKt.ProvisionalItem) data.getSerializableExtra("loginbuy.provisional_key"),
            data.getStringExtra("refid"),
            data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1),
            (SearchResultSet) data.getSerializableExtra("com.velrotor.reader.search_result_set"));
      } else {
        setSpinnerState(false);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected int getToolBarAutoHideItemThreshold() {
    return 1;
  }

  @Override
  public void onBackPressed() {
    // Back first dismisses the date popup and returns focus to the search field; only with no
    // popup does it leave, with the transition animation turned off by the zero resource ids.
    if (popupVisible) {
      toolTipLayout.setVisibility(View.GONE);
      popupVisible = false;
      searchView.requestFocus();
    } else {
      super.onBackPressed();
      overridePendingTransition(0, 0);
    }
  }

  @Override
  protected String getSelfNavDrawerItem() {
    return "nav_drawer_item_archive_search";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_archive_search);

    recyclerView = findViewById(R.id.archive_recycler_view);
    spinner = (ProgressBar) findViewById(R.id.archive_search_spinner);
    toolTipLayout = (ToolTipRelativeLayout) findViewById(R.id.archive_search_tooltip_layout);
    calendarButton = (ImageButton) findViewById(R.id.archive_search_calendar_button);

    calendarButton.setNextFocusDownId(R.id.archive_date_from);

    getActionBarToolbar();
    mAnimateStatusBarColorWhenHidingToolBar = false;

    registerHideableHeaderView(findViewById(R.id.headerbar));
    enableToolBarAutoHide(recyclerView);

    // The watermark starts on, so the list cannot scroll until results arrive.
    toggleWatermark(true);
    // Order matters: setupResultsList creates scrollListener, which the restore task below uses,
    // and titles must be set before a restored popup is reopened further down.
    setupSearchView();
    setupCalendarButton();
    setupResultsList();

    // Hook up the titles that should be searched
    titles = getTitles();

    // Use a query passed in by the starting intent as our own search query
    query = getIntent().hasExtra(QUERY) ? getIntent().getStringExtra(QUERY) : "";

    // Create calendars to store the choosen date interval using the Copenhagen time zone
    dateFromCalendar = Calendar.getInstance();
    // Both calendars start at the current moment; the from calendar is moved to the minimum date
    // once one is known.
    dateFromCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

    dateToCalendar = Calendar.getInstance();
    dateToCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

    // Store the latest date
    Calendar maxCalendar = Calendar.getInstance();
    maxCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
    // maxDateMillis and minDate both start at now; minDate keeps that value until a restored or
    // server date replaces it.
    maxDateMillis = maxCalendar.getTime().getTime();

    minDate = maxCalendar.getTime();
    // Make the tool tip view dismissable
    toolTipLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // This handler only removes the tooltip view and drops the reference; it does not itself
        // hide the layout or change popupVisible.
        if (toolTipView != null) {
          toolTipView.remove();
          toolTipView = null;
        }

      }
    });

    // Dates are restored as strings
    if (savedInstanceState != null) {
      // Keys must match those written in onSaveInstanceState; absent keys fall back to empty
      // strings because only non-empty values are saved.
      dateFrom = savedInstanceState.getString("com.velrotor.areaderarchive_search_date_from", "");
      dateTo = savedInstanceState.getString("com.velrotor.areader.archive_search_date_to", "");
      minDateForCustomer = savedInstanceState.getString("com.velrotor.areader.archive_search_min_date_for_customer", "");
      query = savedInstanceState.getString("com.velrotor.areader.archive_search_query", "");

      if (savedInstanceState.getBoolean("com.velrotor.areader.archive_popup_visible")) {
        // The simulated click reopens the popup and runs loadDateLimits; because
        // minDateForCustomer was restored just above, a non-empty cached value skips the network
        // fetch.
        calendarButton.performClick();
      }

      if (savedInstanceState.containsKey("com.velrotor.areader.min_calender_date")) {
        minDate = (Date) savedInstanceState.getSerializable("com.velrotor.areader.min_calender_date");
        // Restoring minDate also moves the from calendar there, so the from picker opens at the
        // earliest allowed date.
        dateFromCalendar.setTime(minDate);
      }

      if (savedInstanceState.containsKey("com.velrotor.areader.archive_search_results")) {
        // Saved pages are replayed into a fresh adapter on a pool thread, and onPostExecute then
        // attaches it, hides the watermark and the spinner on the main thread.
        setSpinnerState(true);
        new AsyncTask<Void, Void, Void>() {

          @Override
          protected Void doInBackground(Void... params) {
            searchResults = (ArrayList<SearchResultSet>) savedInstanceState.getSerializable("com.velrotor.areader.archive_search_results");
            adapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
            for (SearchResultSet searchResultSet : searchResults) {
              adapter.addSearchResultSet(searchResultSet);
            }
            scrollListener.setTotalAmountOfItems(savedInstanceState.getInt("com.velrotor.areader.archive_amount_of_items_total"));
            return null;
          }

          @Override
          protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            recyclerView.setAdapter(adapter);
            toggleWatermark(false);
            setSpinnerState(false);
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }

    } else if (!TextUtils.isEmpty(query)) {
      // With submit set to true, setQuery fires onQueryTextSubmit, so an intent query passes
      // through the same length check and search as a typed one.
      searchView.setQuery(query, true);
    }

  }

  @Override
  protected void onDestroy() {
    if (searchTask != null) {
      // cancel(false) does not interrupt the worker; AsyncTask then delivers onCancelled instead
      // of onPostExecute, so the result is not applied to the destroyed views.
      searchTask.cancel(false);
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // A search intent delivered to the running activity sets the text without submitting and calls
    // search() directly, so the three-character check in onQueryTextSubmit is not applied here.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      searchView.setQuery(query, false);
      this.query = query;
      search();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (!TextUtils.isEmpty(dateFrom)) {
      savedInstanceState.putString("com.velrotor.areaderarchive_search_date_from", dateFrom);
    }
    if (!TextUtils.isEmpty(dateTo)) {
      savedInstanceState.putString("com.velrotor.areader.archive_search_date_to", dateTo);
    }
    if (!TextUtils.isEmpty(minDateForCustomer)) {
      savedInstanceState.putString("com.velrotor.areader.archive_search_min_date_for_customer", minDateForCustomer);
    }
    if (!searchResults.isEmpty()) {
      // Every loaded page is written so a restore rebuilds the whole list without fetching it
      // again.
      savedInstanceState.putSerializable("com.velrotor.areader.archive_search_results", searchResults);
    }
    if (!TextUtils.isEmpty(query)) {
      savedInstanceState.putString("com.velrotor.areader.archive_search_query", query);
    }
    if (totalResults > 0) {
      savedInstanceState.putInt("com.velrotor.areader.archive_amount_of_items_total", totalResults);
    }

    if (minDate != null) {
      savedInstanceState.putSerializable("com.velrotor.areader.min_calender_date", minDate);
    }
    savedInstanceState.putBoolean("com.velrotor.areader.archive_popup_visible", popupVisible);
  }

  /**
   * Without network a toast is shown and the spinner hidden; on mobile data without the
   * download_on_mobile_network preference it either asks through a dialog or, if
   * see_mobile_network_dialog is off, refuses with a toast; otherwise it downloads at once through
   * startDownload.
   */
  public void open(ProvisionalKt.ProvisionalItem provisional, String refId, int pageToOpenOnStart, SearchResultSet searchResultSet) {
    L.d(LOG_TAG, "Opening provisional " + provisional.getCatalog());
    if (NetworksUtility.isNetworkAvailable()) {
      boolean downloadOnMobileNetwork = ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network", false);
      if (NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE && !downloadOnMobileNetwork) {
        boolean showMobileNetworkDialog = ReaderPreferenceUtilities.getPreferenceBoolean("see_mobile_network_dialog", true);
        if (showMobileNetworkDialog) {
          showMobileDownloadDialog(provisional, refId, pageToOpenOnStart, searchResultSet);
        } else {
          Toast.makeText(this, R.string.download_not_start_on_mobile_network, Toast.LENGTH_SHORT).show();
          setSpinnerState(false);
        }
      } else {
        startDownload(provisional, refId, pageToOpenOnStart, searchResultSet);
      }
    } else {
      Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
      setSpinnerState(false);
    }
  }

  @Override
  public void setSpinnerState(boolean show) {
    spinner.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void toggleWatermark(boolean toggleOn) {
    // The state is also kept in watermarkVisible, which the layout manager reads to block
    // scrolling over the empty state.
    findViewById(R.id.search_empty_state_layout).setVisibility(toggleOn ? View.VISIBLE : View.GONE);
    watermarkVisible = toggleOn;
  }

  @Override
  public void viewGone() {
    // Called when the tooltip view goes away; hides the layout and clears the flag so back
    // navigation leaves the screen again.
    toolTipLayout.setVisibility(View.GONE);
    popupVisible = false;
  }

  /**
   * Retrieves difference between current device time and Danish UTC times as represented as ms
   *
   * @return The default time offset between current device time and Danish UTC time
   */
  private long getDefaultOffsetDifference() {
    // Both offsets are taken at the same instant, so daylight saving on either side is included.
    // Example: a device in UTC while Copenhagen is on summer time gives 0 - 7200000 = -7200000 ms.
    long now = System.currentTimeMillis();
    TimeZone cph = TimeZone.getTimeZone("Europe/Copenhagen");
    TimeZone deviceTime = TimeZone.getDefault();
    int cphOffset = cph.getOffset(now);
    int deviceOffset = deviceTime.getOffset(now);
    return deviceOffset - cphOffset;
  }

  @NonNull
  private String[] getTitles() {
    String[] titles;
    if (getIntent().hasExtra(TITLES)) {
      // If the titles are set from another activity directly use that
      titles = getIntent().getStringArrayExtra(TITLES);
    } else {
      // Otherwise we need to handle that ourself based on customer titles and kiosk config
      String resource = Application.getVR().getString(R.string.archive_search_titles);
      // An empty resource means no configured list; splitting on commas does not trim, so spaces
      // around entries stay part of each title.
      if (resource.length() > 0) {
        // Priority 1: Retrieve the titles from kiosk config
        titles = resource.split(",");
      } else {
        // Priority 2: Retrieve the preselected first kiosk titles from the customer information
        titles = UserConfig.getTitlesFromFirstKiosk();
      }
    }
    return titles;
  }

  //  Get todays date as a string in following format
  //  "yyyy-MM-dd"

  private String getTodayDate() {
    // Only the formatter's time zone affects the output, so the date is Copenhagen's: at 23:30 UTC
    // in summer it is already the next day, 01:30 in Copenhagen.
    Calendar today = Calendar.getInstance();
    today.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

    Date date = today.getTime();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

    return dateFormat.format(date);
  }

  // Start a search based on the current query

  private void search() {
    // Each new search restarts paging at offset zero and cancels an earlier first-page task, so a
    // slow old response is not shown over newer results.
    setSpinnerState(true);
    currentOffset = 0;
    nextOffset = 0;
    String url = buildSearchUrl(0);

    L.d(LOG_TAG, "Searching url: " + url);
    if (searchTask != null) {
      searchTask.cancel(false);
    }

    searchTask = new ArchiveSearchParser(url) {
      @Override
      protected void onPostExecute(ArchiveSearchResultSet archiveSearchResultSet) {
        super.onPostExecute(archiveSearchResultSet);

        if (!isCancelled()) {
          if (archiveSearchResultSet != null) {
            // The response is tagged with the query, kept as the only page and shown in a
            // brand-new adapter, discarding pages of the previous query.
            archiveSearchResultSet.setQuery(ArchiveSearchActivity.this.query);
            nextOffset = archiveSearchResultSet.getNextOffset();
            totalResults = archiveSearchResultSet.getResultCount();
            // The endless scroll listener needs the total to detect when every item is in the list
            // and call allItemIsInTheList.
            scrollListener.setTotalAmountOfItems(totalResults);

            String text = Application.getVR().getString(R.string.search_results, totalResults);
            Snackbar.make(findViewById(R.id.main_content), text, Snackbar.LENGTH_LONG).show();
            searchResults = new ArrayList<>();
            searchResults.add(archiveSearchResultSet);
            adapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
            adapter.addSearchResultSet(archiveSearchResultSet);
            recyclerView.setAdapter(adapter);
          } else {
            // On a null result the old list stays, while spinner, keyboard, tooltip and watermark
            // are still reset below.
            showNetworkErrorMessage();
          }

          setSpinnerState(false);
          TrackingUtilities.INSTANCE.trackSearch(null, ArchiveSearchActivity.this.query, AbstractTracker.Action.Archive, totalResults);
          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
          if (toolTipView != null) {
            toolTipView.remove();
            toolTipView = null;
          }
          toggleWatermark(false);
        }

      }
    };
    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Setup the list of results.
   */

  private void setupResultsList() {
    // Vertical scrolling stays off while the empty-state watermark is visible.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
      @Override
      public boolean canScrollVertically() {
        return !watermarkVisible && super.canScrollVertically();
      }
    };
    recyclerView.setLayoutManager(linearLayoutManager);
    scrollListener = new EndlessScrollListenerWithItemCount(linearLayoutManager) {
      @Override
      public void allItemIsInTheList() {

        // Shows the end-of-list state once the listener reports every item as loaded.
        adapter.setEndOfListReached(true);
      }

      @Override
      public void onLoadMore() {
        // Because currentOffset is set to nextOffset before each request, equal values block
        // duplicate loads while a request is in flight and after a reply that gave no new offset.
        if (nextOffset == currentOffset) {
          return;
        }
        if (nextOffset < 0) {
          // A negative offset means that there are no more items to fetch
          adapter.setEndOfListReached(true);
          return;
        }

        adapter.setEndOfListReached(false);
        currentOffset = nextOffset;
        String loadMoreUrl = buildSearchUrl(currentOffset);

        // Unlike the first page this task is not stored; its page is appended to whichever adapter
        // and searchResults are current when it completes.
        new ArchiveSearchParser(loadMoreUrl) {
          @Override
          protected void onPostExecute(ArchiveSearchResultSet archiveSearchResultSet) {
            if (archiveSearchResultSet != null) {
              int newNextOffset = archiveSearchResultSet.getNextOffset();
              // A non-empty page advances nextOffset and is appended to both the adapter and
              // searchResults so it survives a state save. Example: the first page gave nextOffset
              // 20; a scroll sets currentOffset to 20, and a reply with nextOffset 40 lets the
              // next scroll fetch offset 40.
              if (archiveSearchResultSet.getSearchResults().size() > 0) {
                nextOffset = newNextOffset;
                searchResults.add(archiveSearchResultSet);
                adapter.addSearchResultSet(archiveSearchResultSet);
                adapter.notifyDataSetChanged();
              } else if (newNextOffset > 0) {
                if (newNextOffset != nextOffset) {
                  // An empty result set with a new offset: load the next page right away.
                  // An unchanged offset stops the endless list through the offset check above.
                  nextOffset = newNextOffset;
                  onLoadMore();
                }
              }
            } else {
              // A failed request also leaves nextOffset equal to currentOffset, so scrolling does
              // not request that page again.
              showNetworkErrorMessage();
            }
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    };
    recyclerView.setOnScrollListener(scrollListener);
  }

  /**
   * Setup the calendar button and the associated popup.
   */

  private void setupCalendarButton() {
    // Each click marks the popup visible and shows the layout, then toggles the tooltip: an
    // existing one is removed, otherwise new content is inflated, anchored to the calendar button
    // and filled by setupDatePopup.
    calendarButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        popupVisible = true;
        toolTipLayout.setVisibility(View.VISIBLE);
        if (toolTipView != null) {
          toolTipView.remove();
          toolTipView = null;
        } else {
          View toolTipContent = LayoutInflater.from(view.getContext()).inflate(R.layout.archive_search_popup_placeholder, null);

          //Set tool tip properties
          ToolTip myToolTip = new ToolTip()
              .withContentView(toolTipContent)
              .withShadow()
              .withColor(getAppResources().getColor(R.color.white))
              .withAnimationType(ToolTip.AnimationType.FROM_TOP);

          //Display tool tip
          toolTipView = toolTipLayout.showToolTipForView(myToolTip,
              findViewById(R.id.archive_search_calendar_button), ArchiveSearchActivity.this);
          toolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
              // Tapping the tooltip only drops the activity's reference, so the next button click
              // builds a fresh tooltip instead of removing one.
              ArchiveSearchActivity.this.toolTipView = null;
            }
          });

          setupDatePopup(toolTipContent);
        }
      }
    });
  }

  @NonNull
  private String getDateFormat() {
    // dateFrom, dateTo and minDateForCustomer are all stored in this display pattern and converted
    // to yyyy-MM-dd when a request URL is built.
    return appResources.getString(R.string.archive_datepicker_date_format);
  }


  /**
   * Builds the to-date dialog opened at dateToCalendar, bounded below by the from calendar and
   * above by maxDateMillis, with both bounds shifted by the device-to-Copenhagen offset.
   */
  private DatePickerDialog createToDatePickerDialog(final SimpleDateFormat dateFormat) {

    DatePickerDialog.OnDateSetListener dateToPickerListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Hours, minutes and seconds are set to zero (milliseconds keep their old value), giving
        // midnight of the picked day in Copenhagen time before it is checked against the picker
        // bounds.
        dateToCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        // A date outside the bounds only shows a toast; dateTo and the text keep their old values.
        if (view.getMinDate() > dateToCalendar.getTime().getTime() || view.getMaxDate() < dateToCalendar.getTime().getTime()) {
          Toast.makeText(getApplicationContext(), R.string.invalid_date_selected, Toast.LENGTH_LONG).show();
        } else {
          dateToView.setText(dateFormat.format(dateToCalendar.getTime()));
          clearDateToButton.setVisibility(View.VISIBLE);

          // Read back from the view so dateTo holds exactly the formatted display string.
          dateTo = dateToView.getText().toString();
        }
      }
    };

    // Example for the offset used below: with the device in UTC and Copenhagen at UTC+2 the offset
    // is -7200000, so both bounds move two hours later in absolute time.
    DatePickerDialog result = new DatePickerDialog(
        this,
        dateToPickerListener,
        dateToCalendar.get(Calendar.YEAR),
        dateToCalendar.get(Calendar.MONTH),
        dateToCalendar.get(Calendar.DAY_OF_MONTH)
    );

    // The default time offset between current device time and Danish UTC time that will be a part of the generated ms time stamps
    long defaultTimeMillisOffset = getDefaultOffsetDifference();

    //The min date is the chosen from date, so the to date cannot be earlier.
    result.getDatePicker().setMinDate(dateFromCalendar.getTime().getTime() - defaultTimeMillisOffset);

    //The max date is today, as newer dates do not exist in the archive.
    result.getDatePicker().setMaxDate(maxDateMillis - defaultTimeMillisOffset);
    return result;
  }

  /**
   * OK downloads once; Always stores download_on_mobile_network as true, so open() skips this
   * dialog afterwards, and then downloads; Cancel only hides the spinner.
   */
  private void showMobileDownloadDialog(final ProvisionalKt.ProvisionalItem provisional, final String refId, final int pageToOpenOnStart, final SearchResultSet searchResultSet) {
    new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_error_24dp)
        .setTitle(R.string.allow_download_question)
        .setMessage(R.string.warning_download_on_mobile_network)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startDownload(provisional, refId, pageToOpenOnStart, searchResultSet);
          }
        })
        .setNeutralButton(R.string.always, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ReaderPreferenceUtilities.applyPreferenceValue("download_on_mobile_network", true);
            startDownload(provisional, refId, pageToOpenOnStart, searchResultSet);
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            setSpinnerState(false);
          }
        })
        .show();
  }

  /**
   * @param view A reference to a view containing all date picker related fields
   */

  private void setupDatePopup(View view) {
    // Views are rebound each time a popup is built, because every click inflates new content; the
    // date fields stay hidden behind the popup spinner until loadDateLimits reveals them.
    dateFromView = (TextView) view.findViewById(R.id.archive_date_from);
    dateToView = (TextView) view.findViewById(R.id.archive_date_to);
    clearDateFromButton = (ImageButton) view.findViewById(R.id.archive_clear_date_from);
    clearDateToButton = (ImageButton) view.findViewById(R.id.archive_clear_date_to);
    final ProgressBar datePickerSpinner = (ProgressBar) view.findViewById(R.id.archive_search_popup_spinner);
    final GridLayout hiddenLayout = (GridLayout) view.findViewById(R.id.archive_search_hidden_layout);
    datePickerSpinner.setVisibility(View.VISIBLE);

    loadDateLimits(datePickerSpinner, hiddenLayout);

    // Previously chosen dates are shown again together with their clear buttons.
    if (dateFrom.length() > 0) {
      dateFromView.setText(dateFrom);
      clearDateFromButton.setVisibility(View.VISIBLE);
    }

    if (dateTo.length() > 0) {
      dateToView.setText(dateTo);
      clearDateToButton.setVisibility(View.VISIBLE);
    }

    // Store the latest date

    Calendar maxCalendar = Calendar.getInstance();
    maxCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
    // maxDateMillis is refreshed whenever the popup is built, so the to picker's upper bound
    // follows the current time.
    maxDateMillis = maxCalendar.getTime().getTime();

    // One formatter in the display pattern is shared by both dialogs, so the strings they store
    // match what buildSearchUrl parses back.
    final SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat(), Locale.getDefault());

    dateFromView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createFromDatePickerDialog(dateFormat).show();
      }
    });

    dateToView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createToDatePickerDialog(dateFormat).show();
      }
    });

    clearDateFromButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dateFromView.setText("");
        // Only the string is cleared and the calendar keeps its date; buildSearchUrl then falls
        // back to minDateForCustomer for the from date.
        dateFrom = "";
        clearDateFromButton.setVisibility(View.INVISIBLE);
      }
    });

    clearDateToButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dateToView.setText("");
        // With dateTo empty, buildSearchUrl uses today's Copenhagen date as the to date.
        dateTo = "";
        clearDateToButton.setVisibility(View.INVISIBLE);
      }
    });

  }

  /**
   * Builds the from-date dialog bounded by minDate below and dateToCalendar above; unlike the to
   * dialog these bounds are not shifted by the time-zone offset.
   */
  private DatePickerDialog createFromDatePickerDialog(final SimpleDateFormat dateFormat) {

    DatePickerDialog.OnDateSetListener dateFromPickerListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Same midnight normalisation and bounds check as the to dialog; a rejected date leaves
        // dateFrom and the text unchanged.
        dateFromCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        if (view.getMaxDate() < dateFromCalendar.getTime().getTime() || view.getMinDate() > dateFromCalendar.getTime().getTime()) {
          Toast.makeText(getApplicationContext(), R.string.invalid_date_selected, Toast.LENGTH_LONG).show();
        } else {
          dateFromView.setText(dateFormat.format(dateFromCalendar.getTime()));
          clearDateFromButton.setVisibility(View.VISIBLE);

          dateFrom = dateFromView.getText().toString();
        }
      }
    };

    DatePickerDialog result = new DatePickerDialog(
        this,
        dateFromPickerListener,
        dateFromCalendar.get(Calendar.YEAR),
        dateFromCalendar.get(Calendar.MONTH),
        dateFromCalendar.get(Calendar.DAY_OF_MONTH)
    );

    // minDate is non-null here because onCreate sets it before any popup and later code only
    // replaces it with a restored or parsed date.
    result.getDatePicker().setMinDate(minDate.getTime());
    result.getDatePicker().setMaxDate(dateToCalendar.getTime().getTime());
    return result;
  }

  /**
   * Set the range of the date interval for archive search.
   *
   * @param datePickerSpinner Reference to the preloader
   * @param hiddenLayout      Reference to a grid layout containing all the date picker view elements
   */

  private void loadDateLimits(final ProgressBar datePickerSpinner, final GridLayout hiddenLayout) {

    // With no stored min date interval loaded from server the async task is needed
    if (TextUtils.isEmpty(minDateForCustomer)) {

      // On the first open the title date range is fetched in the background; its min date, given
      // as yyyy-MM-dd, becomes both the cached display hint and minDate, which bounds the from
      // picker.
      new GetDatesFromTitles(titles) {
        @Override
        protected void onPostExecute(Pair<String, String> pair) {
          super.onPostExecute(pair);
          minDateForCustomer = DateHelper.formatDate(pair.first, "yyyy-MM-dd", getDateFormat());

          dateFromView.setHint(minDateForCustomer);
          datePickerSpinner.setVisibility(View.GONE);
          hiddenLayout.setVisibility(View.VISIBLE);

          // A parse failure is only logged, leaving minDate and dateFromCalendar at their earlier
          // values.
          try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
            minDate = dateFormat.parse(pair.first);

            dateFromCalendar.setTime(minDate);
          } catch (ParseException e) {
            L.e(LOG_TAG, e.getMessage(), e);
          }
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

      // The min date has already been loaded before so just show it
    } else {
      datePickerSpinner.setVisibility(View.GONE);
      dateFromView.setHint(minDateForCustomer);
      hiddenLayout.setVisibility(View.VISIBLE);
    }
    // The to hint is always today's Copenhagen date, converted to the display pattern.
    dateToView.setHint(DateHelper.formatDate(getTodayDate(), "yyyy-MM-dd", getDateFormat()));
  }

  @NonNull
  private String buildSearchUrl(int offset) {
    final String encodedQuery = Uri.encode(query.trim());
    final String language = StringHelper.getSearchLanguage();

    final String toDate;
    if (dateTo.length() > 0) {
      toDate = DateHelper.formatDate(dateTo, getDateFormat(), "yyyy-MM-dd");
    } else {
      toDate = getTodayDate();
    }

    final Integer fromDateInterval = appResources.getInteger(R.integer.archive_search_from_date_limit);

    final String fromDate;
    if (fromDateInterval > 0) {
      Date today = new Date();
      fromDate = DateHelper.subtractDays(today, fromDateInterval);
    } else {
      if (dateFrom.length() > 0) {
        fromDate = DateHelper.formatDate(dateFrom, getDateFormat(), "yyyy-MM-dd");
      } else {
        fromDate = DateHelper.formatDate(minDateForCustomer, getDateFormat(), "yyyy-MM-dd");
      }
    }

    Replace replace = Replace.in(appResources.getString(R.string.url_search));
    // Customer and catalog placeholders get empty values, and titles are joined with commas before
    // encoding, so A and B become A%2CB.
    return URLHelper.enrichUrl(replace)
        .replaceOptional("QUERY", encodedQuery)
        .replaceOptional("DATE_FROM", fromDate)
        .replaceOptional("DATE_TO", toDate)
        .replaceOptional("CUSTOMER", "")
        .replaceOptional("CATALOG", "")
        .replaceOptional("OFFSET", offset)
        .replaceOptional("TITLES", Uri.encode(StringHelper.join(titles, ",")))
        .replaceOptional("LANGUAGE", language)
        .format().toString();
  }

  /**
   * Hands the activity and the item, page and result set to OpenOrStartDownloadArchiveSearchTask.
   */
  private void startDownload(ProvisionalKt.ProvisionalItem provisional, String refId, int pageToOpenOnStart, SearchResultSet searchResultSet) {
    OpenOrStartDownloadArchiveSearchTask.Companion.openOrStartDownloadArchiveSearch(this, provisional, refId, pageToOpenOnStart, searchResultSet);
  }

  /**
   * Asks the date-interval endpoint for the min and max dates of the given titles and returns them
   * as a pair of strings in the order min, max.
   */
  public static class GetDatesFromTitles extends AsyncTask<Void, Void, Pair<String, String>> {
    private String[] titles;

    public GetDatesFromTitles(String[] titles) {
      this.titles = titles;
    }

    @NonNull
    private Pair<String, String> fetchDates(String titlesAsString) {
      // Both dates start empty and stay empty on any network, HTTP or JSON error, so the returned
      // pair is never null.
      String minDate = "";
      String maxDate = "";
      String responseAsString = "";
      String url = URLHelper.enrichUrl(Replace.in(Application.getVR().getString(R.string.url_date_interval))).replace("TITLES", Uri.encode(titlesAsString)).format().toString();

      L.d(LOG_TAG, "Get dates: " + url);
      Response response = null;
      OkHttpClient okHttpClient = OkHttpFactory.INSTANCE.getClient();
      // A cached response up to an hour old is accepted, and stale ones for another hour, so
      // repeated popups within that window can be answered from the HTTP cache.
      CacheControl cacheControl = new CacheControl.Builder()
          .maxAge(1, TimeUnit.HOURS)
          .maxStale(1, TimeUnit.HOURS)
          .build();
      Request request = new Request.Builder()
          .cacheControl(cacheControl)
          .url(url)
          .build();
      try {
        response = okHttpClient.newCall(request).execute();
        // Non-success responses are turned into an IOException so they share the logging path
        // below.
        if (!response.isSuccessful()) {
          throw new IOException("Unexpected code " + response);
        }
        responseAsString = response.body().string();
        JSONObject body = new JSONObject(responseAsString);
        JSONObject aggregate = body.getJSONObject("aggregates");
        // optString yields an empty string for a missing key, while a missing aggregates object
        // throws JSONException.
        minDate = aggregate.optString("min_date");
        maxDate = aggregate.optString("max_date");
        L.d(LOG_TAG, "Min date is " + minDate);
        L.d(LOG_TAG, "Max date is " + maxDate);
      } catch (IOException e) {
        L.e(LOG_TAG, "IOException: " + e.getMessage(), e);
      } catch (JSONException e) {
        L.e(LOG_TAG, "JSONException: " + e.getMessage() + "\n" + responseAsString, e);
      } finally {
        // The response goes to Utils.closeResponse in every case, including after an exception and
        // when it is still null.
        Utils.closeResponse(response);
      }

      return new Pair<String, String>(minDate, maxDate);
    }

    @Override
    protected Pair<String, String> doInBackground(Void... params) {
      // Locking on the class lets only one instance of this task fetch at a time; concurrent
      // popups wait instead of running in parallel.
      synchronized (GetDatesFromTitles.class) {
        String titlesAsString = StringHelper.join(titles, ",");

        Pair<String, String> result = fetchDates(titlesAsString);
        String minDate = result.first;
        String maxDate = result.second;

        return new Pair<String, String>(minDate, maxDate);
      }
    }

  }
}
