package com.velrotor.reader.base

import android.content.Context
import com.trello.rxlifecycle3.components.support.RxFragment
import com.velrotor.reader.base.di.factory.ViewModelFactory
import javax.inject.Inject

/**
 * The base of the app's fragments: injected through the app's Dagger graph when it is attached.
 */
abstract class BaseFragment : RxFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var appResources: AppResources

    abstract fun injectDaggerComponent()

    /**
     * Injects before super.onAttach, so the fields are set before anything the base onAttach
     * starts can read them.
     */
    override fun onAttach(context: Context) {
        injectDaggerComponent()
        super.onAttach(context)
    }
}
