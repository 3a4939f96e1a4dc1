package com.velrotor.reader.mvvm.core.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The app's view models: they show dialogs through their screen's [DialogHelper] and drop their Rx subscriptions
 * with themselves.
 */
open class BaseViewModel<T> : ViewModel() {

    /** Set by the screen that shows this model. */
    var dialogHelper: DialogHelper? = null

    private val disposables = CompositeDisposable()

    /**
     * This is only callable inside a subclass. The subscription is disposed when the model is
     * cleared.
     */
    fun Disposable.disposeOnDestroy() {
        disposables.add(this)
    }

    override fun onCleared() {
        // clear disposes every subscription added so far.
        disposables.clear()
    }
}
