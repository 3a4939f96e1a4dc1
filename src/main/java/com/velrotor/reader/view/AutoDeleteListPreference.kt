/*
 * A ListPreference that takes its title, dialog title and default value from resources, set up the
 * same way whichever constructor the framework calls; show opens its selection dialog from code.
 */
package com.velrotor.reader.view

import android.annotation.TargetApi
import android.content.Context
import android.preference.ListPreference
import android.util.AttributeSet
import com.velrotor.reader.R
import com.velrotor.reader.utilities.android.ResourcesUtilities

class AutoDeleteListPreference : ListPreference {

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setupPreference()
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupPreference()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupPreference()
    }

    constructor(context: Context) : super(context) {
        setupPreference()
    }

    /**
     * Both titles go through the publications-term helper, while the default value is a plain
     * string resource that applies only when the preference has no stored value.
     */
    private fun setupPreference() {
        title = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.auto_delete_title)
        dialogTitle = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.auto_delete_title)
        setDefaultValue(context.resources.getString(R.string.auto_delete_default_value))
    }

    fun show() {
        // Passing null means no saved dialog state is restored.
        showDialog(null)
    }

}
