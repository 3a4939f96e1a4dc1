/*
 * Holds the views of one library list row, looked up once in the constructor, together with a
 * catalog number, a customer string and a downloading flag that callers set. The flag only matters
 * once setupDownloadButton runs, so setIsDownloading must be called first for the icon to match.
 * setDownloadProgress updates the bar, and once progress reaches total it detaches the progress
 * container from the button container.
 */
package com.velrotor.reader.ui.librarycontent;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;

public class LibraryViewHolder extends RecyclerView.ViewHolder {
	
	private static final String logTag = LibraryViewHolder.class.getSimpleName();
	
	public FrameLayout mFrontPageFeedbackOverlay;
	
	/**
	 * Not assigned in this class; callers read them through getCatalog and getCustomer.
	 */
	protected int mCatalog;
	protected String mCustomer;
	protected boolean mIsDownloading = false;
	
	protected TextView mTitle;
	protected TextView mDate;
	protected ProgressBar mReadProgressBar;
	protected ImageButton mToggleDownloadButton;
	
	protected ImageButton mAutoDeletePrevention;
	protected ProgressBar mDownloadProgressBar;
	protected RelativeLayout mProgressBarContainer;
	protected LinearLayout mImageButtonContainer;
	protected FrameLayout mOverlayForDeleting;
	/**
	 * Kept as a ViewStub, so the check mark is not inflated until something inflates the stub.
	 */
	protected ViewStub mCheckMarkImageView; 
	
	
	protected AsyncTask<Void, Void, Integer> mDownloadStatusLoadTask;
	protected AsyncTask<Void, Void, String> mImageLoadTask;

	public LibraryViewHolder(View view) {
		super(view);
		mAutoDeletePrevention = (ImageButton) view.findViewById(R.id.library_auto_delete_prevention);
		mToggleDownloadButton = (ImageButton) view.findViewById(R.id.library_toggle_download_status);
		mDownloadProgressBar = (ProgressBar) view.findViewById(R.id.library_download_progress_bar);
		
		mProgressBarContainer = (RelativeLayout) view.findViewById(R.id.library_download_progress_container);
		mImageButtonContainer = (LinearLayout) view.findViewById(R.id.library_image_button_container);
		mCheckMarkImageView = (ViewStub) view.findViewById(R.id.stub_library_selected_drawable_for_delete);
		
		mTitle = (TextView) view.findViewById(R.id.library_item_title);
		mDate = (TextView) view.findViewById(R.id.library_item_date);
		// Public, unlike the other view fields, so code outside the package and subclasses can
		// reach the overlay.
		mFrontPageFeedbackOverlay = (FrameLayout) view.findViewById(R.id.library_item_frontpage_feedback_overlay);
		mOverlayForDeleting = (FrameLayout) view.findViewById(R.id.overlay_for_displaying_selected_to_delete);
	}
	
	public int getCatalog(){
		return mCatalog;
	}
	
	public String getCustomer(){
		return mCustomer;
	}
	

	/**
	 * Progress is applied before the max, and finishing is detected by plain equality. For
	 * example, 50 of 50 removes the container, and 0 of 0 counts as finished as well.
	 */
	public void setDownloadProgress(int progress, int total) {
		// findViewById returns null when the layout has no view with that id, so this row may have
		// no bar at all.
		if (mDownloadProgressBar != null) {
			L.v(logTag, "Setting progress " + progress + " with total " + total + " for catalog" + getCatalog());
			mDownloadProgressBar.setProgress(progress);
			mDownloadProgressBar.setMax(total);

			if (progress == total) {
				L.v(logTag, "Removing download progress bar");
				// The container is removed from its parent rather than hidden, so a later
				// setupDownloadVisible call only changes the visibility of a detached view.
				mImageButtonContainer.removeView(mProgressBarContainer);
			}
		}
	}

	public void setIsDownloading(boolean isDownloading) {
		mIsDownloading = isDownloading;
	}

	/**
	 * Pause icon while downloading, resume icon otherwise, based only on the last value passed to
	 * setIsDownloading.
	 */
	public void setupDownloadButton() {
		if (mIsDownloading) {
			mToggleDownloadButton.setImageResource(R.drawable.ic_pause_library);
		} else {
			mToggleDownloadButton.setImageResource(R.drawable.ic_resume_library);
		}
	}

	public void setupDownloadVisible(boolean isDownloadableEdition) {
		// GONE rather than INVISIBLE, so the container takes no space in the row.
		mProgressBarContainer.setVisibility(isDownloadableEdition ? View.VISIBLE : View.GONE);
	}


}
