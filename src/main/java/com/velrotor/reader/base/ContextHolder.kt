package com.velrotor.reader.base

import android.content.Context
import com.velrotor.reader.base.utils.VolatileResources

/**
 * The application's context and resources, for the code that is handed neither; set when the application starts.
 */
class ContextHolder(val context: Context) {

    /**
     * Both are lateinit, so they are unset until the application fills them.
     */
    lateinit var appResources: AppResources
    lateinit var vlResources: VolatileResources

    companion object {
        /**
         * Must be set when the application starts. Reading it before then throws, as it is
         * lateinit.
         */
        lateinit var instance: ContextHolder
    }
}
