/*
 * A fragment whose resources, preferences and authentication manager are injected from the app's
 * generic component when it attaches.
 */
package com.velrotor.reader.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import javax.inject.Inject

/**
 * The debug settings of the app's graph; no screen of this app shows it.
 */
class DebugSettingsFragment : Fragment() {

    @Inject
    lateinit var res: VolatileResources

    @Inject
    lateinit var appPrefs: AppPrefs

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the lateinit fields are set before any later
        // callback reads them.
        GenericComponentWrapper.getGenericComponent(requireActivity().application).inject(this)
        super.onAttach(context)
    }
}
