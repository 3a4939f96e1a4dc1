/*
 * Shows the narrated articles of one catalog in a grid and ties playback to them. onCreateView
 * builds the grid and asks the view model for the audio tracks of the customer and catalog in the
 * provisional argument. It wraps each list the view model posts in items that get this fragment as
 * their NarratedArticlesItemCallback, whose methods hand clicks on to the view model. It also
 * subscribes to the player's state stream and restyles the visible rows on each change; that
 * subscription lasts as long as the view and is disposed in onDestroyView.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The kiosk's tab of an issue's narrated articles: play one, or all of them; the item playing shows so.
 */
class KioskNarratedArticleFragment : BaseFragment(), NarratedArticlesItemCallback, NotifyKioskContent {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    private lateinit var viewModel: KioskNarratedArticleViewModel
    private lateinit var adapter: NarratedArticlesGridAdapter
    /**
     * Holds the subscription to the player's state stream; it is null until onCreateView runs, and
     * onDestroyView disposes it so state changes stop reaching a destroyed grid.
     */
    private var playerState: Disposable? = null

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = inflater.inflate(R.layout.kiosk_narrated_article_fragment, container, false) as RecyclerView
        val spanCount = if (appResources.getBoolean(R.bool.is_tablet)) 2 else 1
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        adapter = NarratedArticlesGridAdapter(Glide.with(this))
        recyclerView.adapter = adapter
        viewModel = ViewModelProvider(this, viewModelFactory).get(KioskNarratedArticleViewModel::class.java)
        // The host must be a BaseKtActivity or this cast throws; the view model uses it as its
        // dialog helper.
        viewModel.dialogHelper = requireActivity() as BaseKtActivity
        viewModel.streamOfAdapterItems.observe(viewLifecycleOwner) { articles ->
            adapter.submitList(articles.map { NarratedArticleItem(it, appResources, this) })
        }
        // Written by newInstance; a fragment created without that argument fails here when its
        // view is built.
        val provisional = requireArguments().getSerializable(EXTRA_PROVISIONAL) as ProvisionalKt.ProvisionalItem
        viewModel.fetchAudioTracksForCatalog(provisional.customer, provisional.catalog)
        playerState = audioPlayerHelper.getStateStream()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state -> showState(recyclerView, state) }
        return recyclerView
    }

    /**
     * Only the rows attached to the grid right now are updated, each matched to its item by
     * adapter position; holders without a valid position are skipped. Buffering and Playing turn
     * their indicator on just for the row whose mediaId matches and off for the rest, and any
     * other state clears the playing mark on every visible row.
     */
    private fun showState(recyclerView: RecyclerView, state: AudioPlayerHelper.AudioPlayerState) {
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as NarratedArticlesGridAdapter.NarratedArticleViewHolder
            val item = adapter.listOfItems.getOrNull(holder.adapterPosition) ?: continue
            val mediaId = item.narratedArticle.mediaId
            when (state) {
                is AudioPlayerHelper.AudioPlayerState.Buffering -> item.toggleBufferVisibility(holder, state.mediaId == mediaId)
                is AudioPlayerHelper.AudioPlayerState.Playing -> item.toggleIsPlaying(holder, state.mediaId == mediaId)
                else -> item.toggleIsPlaying(holder, false)
            }
        }
    }

    override fun onDestroyView() {
        playerState?.dispose()
        super.onDestroyView()
    }

    override fun onPlayAllButtonClick() {
        viewModel.onPlayAllButtonClick(adapter.listOfItems.map { it.narratedArticle })
    }

    override fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        viewModel.onPlayPauseAudioItemClicked(narratedArticle)
    }

    override fun notifyKioskFragmentReset() {
    }

    override fun notifyKioskFragmentSelected() {
    }

    companion object {
        private const val EXTRA_PROVISIONAL = "extra_provisional"

        fun newInstance(provisional: ProvisionalKt.ProvisionalItem) = KioskNarratedArticleFragment().apply {
            arguments = Bundle().apply { putSerializable(EXTRA_PROVISIONAL, provisional) }
        }
    }
}
