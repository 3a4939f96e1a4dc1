/*
 * Fills a cover-image card view holder from a teaser and an optional provisional item, then wires
 * its click handlers. setupCoverImageCardView binds first and then attaches the listeners. Binding
 * sets the date, headline and teaser image. When a provisional item exists, binding also sizes the
 * cover view to the largest front page and loads a cover through Glide. Tapping the card checks on
 * an IO thread whether the catalog is ready for the teaser's article, then either starts the
 * article screen directly or calls the activity's open. Tapping the cover is handled by
 * FrontPageCardHelper.CoverClickListener.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.ui.kioskcontent.CoverImageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.view.TopCropImageView
import com.velrotor.reader.view.images.GlideHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoverImageCardHelper(private val activity: BaseActivity, private val provisional: ProvisionalItem?) {

    private fun bindTeaser(teaser: Teaser, holder: CoverImageCardViewHolder) {
        val published = teaser.published
        val dateFormat = Application.getVR().getString(R.string.kiosk_date)
        val formattedDate = DateHelper.convertYYYYMMDD2Format(published, dateFormat)
        val firstLetterUpper = StringHelper.upperCaseFirstLetter(formattedDate)

        holder.apply {
            date.text = firstLetterUpper
            // INVISIBLE keeps the title's space, so the card layout stays the same whether or not
            // the teaser is from today.
            title.visibility = if (DateHelper.getTodaysDate() == teaser.publishedDate) View.VISIBLE else View.INVISIBLE
            headline.text = teaser.title
            if (teaser.imageURL != null) {
                imageView.visibility = View.VISIBLE

                // Square images are fitted whole; otherwise only a TopCropImageView switches to
                // MATRIX, and any other view keeps its scale type.
                if (teaser.squareImages != null) {
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                } else if (imageView is TopCropImageView) {
                    imageView.scaleType = ImageView.ScaleType.MATRIX
                }

                // The teaser's own width and height set the ratio, so the view is sized before the
                // image arrives.
                if (imageView is AspectImageView) {
                    (imageView as AspectImageView).setAspectRatio(teaser.imageWidth, teaser.imageHeight)
                }

                // loadImage ignores empty URLs and loads through the application context.
                loadImage(teaser.imageURL, imageView)
            } else {
                imageView.visibility = View.GONE
            }
        }

        if (provisional != null) {
            // When largestFrontPage is null, both dimensions fall back to 0.
            holder.coverImageView.setAspectRatio(
                provisional.largestFrontPage?.width ?: 0,
                provisional.largestFrontPage?.height ?: 0
            )

            var largeImage: String? = null
            // The first front page's highest-resolution image is used only when there are at least
            // two front pages; otherwise, or when no image is found, coverImageUrl is loaded.
            if (provisional.frontPages.size > 1) {
                val image = (provisional.frontPages[0] as ProvisionalSectionFrontPage).findImageWithHighestResolution()
                if (image != null) {
                    largeImage = image.url
                }
            }

            // Loads at original size with high priority and a 400 ms cross-fade, and shows the
            // placeholder drawable on error; the application context keeps the request out of the
            // activity's lifecycle.
            Glide.with(Application.getAppContext())
                .load(largeImage ?: provisional.coverImageUrl)
                .apply(
                    RequestOptions()
                        .error(R.drawable.card_front_page_placeholder)
                        .override(Target.SIZE_ORIGINAL)
                        .priority(Priority.HIGH)
                )
                .transition(DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.getExceptionLoggerListener<Drawable>())
                .into(holder.coverImageView)
        }
    }

    private fun setupOnClickListeners(teaser: Teaser, holder: CoverImageCardViewHolder) {
        holder.rootLayout.setOnClickListener {
            // The spinner is shown before the readiness check, which can take a database round
            // trip.
            activity.setSpinnerState(true)
            GlobalScope.launch(Dispatchers.Main) {
                // A catalog missing from the database counts as not ready.
                val ready = withContext(Dispatchers.IO) {
                    val databaseHelper = DatabaseHelper.getDatabaseHelper()
                    val catalog = databaseHelper.getCatalog(teaser.customer, teaser.catalog)
                    catalog?.isCatalogReady(teaser.refID) ?: false
                }
                if (ready) {
                    val intent = createArticleIntent(teaser.customer, teaser.catalog, teaser.refID)
                    activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    // The spinner is turned off only after the article activity has been started.
                    activity.setSpinnerState(false)
                } else {
                    activity.open(provisional, teaser.refID, true, 0)
                }
            }
        }

        // The cover has its own listener, separate from the tap on the whole card.
        holder.coverImageView.setOnClickListener(FrontPageCardHelper.CoverClickListener(activity, provisional, null))
    }


    /**
     * setOnClickListener replaces earlier listeners, so calling this again on a reused holder
     * leaves one handler per view.
     */
    fun setupCoverImageCardView(teaser: Teaser, holder: CoverImageCardViewHolder) {
        bindTeaser(teaser, holder)
        setupOnClickListeners(teaser, holder)
    }

    private fun loadImage(uri: String, imageView: ImageView) {
        if (uri.isNotEmpty()) {
            Glide.with(Application.getAppContext()).load(uri).into(imageView)
        }
    }

    /**
     * Extras use plain string keys; extra_type is fixed at 1, and the tagging source is always
     * Frontpage.
     */
    private fun createArticleIntent(customer: String, catalogId: Int, articleRef: String): Intent {
        val intent = Intent(activity, DynamicArticleActivity::class.java)
        intent.putExtra("extra_customer", customer)
        intent.putExtra("extra_catalog_id", catalogId)
        intent.putExtra("extra_type", 1)
        intent.putExtra("extra_article_ref", articleRef)
        intent.putExtra("extra_from_teaser_or_library", true)
        intent.putExtra("extra_reorder_article_to_front", true)
        intent.putExtra("tagging_source", "Frontpage")

        return intent
    }

}
