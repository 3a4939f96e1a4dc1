package com.velrotor.reader

import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/**
 * A screen of the app's graph that no screen of this app starts.
 */
class DebugSettingsActivity : BaseKtActivity() {

    /**
     * Fills this screen's injected members from the application's generic component.
     */
    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(application).inject(this)
    }
}
