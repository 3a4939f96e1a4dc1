package com.velrotor.reader.base

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.factory.ViewModelFactory
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import com.velrotor.reader.ui.LoginBuyActivity
import javax.inject.Inject

/**
 * The base of the app's screens: injected through the app's Dagger graph before it is created, it shows the dialogs of
 * its view models and tells whether the floating audio player may show over it.
 */
abstract class BaseKtActivity : RxAppCompatActivity(), DialogHelper {

    /**
     * Set by injectDaggerComponent before super.onCreate. Reading it sooner throws, as it is
     * lateinit.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var appResources: AppResources

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    /** Whether the floating audio player shows over this screen. */
    open val showFloatingAudioView: Boolean
        get() = true

    /**
     * Each screen injects itself into its component here. onCreate calls it first.
     */
    abstract fun injectDaggerComponent()

    /**
     * Injection comes before super.onCreate, so restored fragments started from it find these
     * fields set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        injectDaggerComponent()
        super.onCreate(savedInstanceState)
    }

    /**
     * A null or empty message falls back to the default text. OK opens the login screen with
     * request code 9001, and its result comes back under that code.
     */
    override fun showAuthenticationRequired(message: String?) {
        AlertDialog.Builder(this)
            .setTitle(R.string.login_message_title)
            .setMessage(if (message.isNullOrEmpty()) getString(R.string.you_are_not_logged_in) else message)
            .setPositiveButton(R.string.ok) { _, _ -> startActivityForResult(Intent(this, LoginBuyActivity::class.java), 9001) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
