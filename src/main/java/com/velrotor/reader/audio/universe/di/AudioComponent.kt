/*
 * Dagger component for the audio screens, built on CoreComponent for its bindings and on
 * ViewModelFactoryModule for the view-model factory. Each of the three activities and three
 * fragments it injects builds its own instance from the core component and calls the matching
 * inject overload in injectDaggerComponent.
 */
package com.velrotor.reader.audio.universe.di

import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import dagger.Component

/**
 * The graph of the audio screens: the audio universe, a podcast's overview and the queue.
 */
@Component(dependencies = [CoreComponent::class], modules = [ViewModelFactoryModule::class])
interface AudioComponent {
    fun inject(activity: AudioUniverseActivity)
    fun inject(activity: PodcastOverviewActivity)
    fun inject(activity: AudioQueueActivity)
    fun inject(fragment: AudioUniverseFragment)
    fun inject(fragment: PodcastOverviewFragment)
    fun inject(fragment: AudioQueueFragment)
}
