/*
 * Fills a video card holder from a YoutubeContentItem and wires its tap to open
 * YoutubeDialogActivity for that video. It sets the title and an optional description, sizes the
 * thumbnail's aspect ratio, and loads the thumbnail image through Glide. The activity passed to
 * the constructor is used both as the intent's context and as the host of the shared-element
 * transition. animateBackgroundColor is a separate helper that fades an image view's background
 * from white to a given color.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.YoutubeDialogActivity;

/**
 * Helps to setup youtube cards views.
 */
public class YouTubeCardHelper {

  /**
   * Activity that launches the dialog and owns the scene transition; it is set once in the
   * constructor.
   */
  private BaseActivity activity;

  public YouTubeCardHelper(BaseActivity _activity) {
    activity = _activity;
  }

  /**
   * ArgbEvaluator blends each color channel separately, and every animation frame paints the
   * blended color, starting from white.
   */
  protected void animateBackgroundColor(int endColor, final ImageView imageView) {
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, endColor);
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        imageView.setBackgroundColor((Integer) animator.getAnimatedValue());
      }
    });
    colorAnimation.start();
  }

  public void setupYoutubeCard(final YoutubeContentItem item, final VideoCardViewHolder holder) {
    holder.titleView.setText(item.getTitle());
    // The description view may be missing from some card layouts, so it is null-checked; a null or
    // empty description hides it with GONE so it takes no space.
    if (holder.descriptionView != null) {
      String description = item.getDescription();
      if (description != null && description.length() > 0) {
        holder.descriptionView.setText(description);
        holder.descriptionView.setVisibility(View.VISIBLE);
      } else {
        holder.descriptionView.setVisibility(View.GONE);
      }
    }
    // Only an AspectImageView accepts a ratio. When either thumbnail dimension is zero or
    // negative, 16:9 is used instead, so width 0 and height 720 gives 16:9.
    if (holder.mYouTubeThumbnailView instanceof AspectImageView) {
      if ((item.getVideoImageThumbWidth() > 0) && (item.getVideoImageThumbHeight() > 0)) {
        ((AspectImageView) holder.mYouTubeThumbnailView).setAspectRatio(item.getVideoImageThumbWidth(), item.getVideoImageThumbHeight());
      } else {
        ((AspectImageView) holder.mYouTubeThumbnailView).setAspectRatio(16, 9);
      }
    }
    // Loading with the application context ties the request to the application's lifecycle rather
    // than the activity's.
    Glide.with(Application.getAppContext()).load(item.getVideoImageThumb())
        .transition(new DrawableTransitionOptions().crossFade(400))
        .into(holder.mYouTubeThumbnailView);
    holder.mYoutubeCardViewPlaceHolder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, YoutubeDialogActivity.class);
        // The video id travels to the dialog under the key YOUTUBE_VIDEO_ID_DIALOG.
        intent.putExtra("YOUTUBE_VIDEO_ID_DIALOG", item.getVideoId());
        // Transition names and scene transitions need API 21 (Lollipop). Older devices start the
        // dialog without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          holder.mYoutubeCardViewPlaceHolder.setTransitionName(Application.getVR().getString(R.string.youtube_transition_name));
          ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
              activity,
              holder.mYoutubeCardViewPlaceHolder,
              holder.mYoutubeCardViewPlaceHolder.getTransitionName());
          activity.startActivity(intent, options.toBundle());
        } else {
          activity.startActivity(intent);
        }
      }
    });
  }
}
