package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/**
 * The tracking consent's model, shared by the screens that ask for it.
 */
class ConsentSharedViewModel @Inject constructor(private val appResources: AppResources) : BaseViewModel<Any>()
