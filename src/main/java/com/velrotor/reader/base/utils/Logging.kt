package com.velrotor.reader.base.utils

import android.util.Log

/**
 * The reader's log for Kotlin code: the tag is the logging object's class.
 */
object Logging {

    fun debug(source: Any, message: String) {
        Log.d(tag(source), message)
    }

    fun info(source: Any, message: String) {
        Log.i(tag(source), message)
    }

    fun error(source: Any, message: String, throwable: Throwable?) {
        Log.e(tag(source), message, throwable)
    }

    fun log(throwable: Throwable, source: Class<*>) {
        Log.e(source.simpleName, throwable.message, throwable)
    }

    /**
     * A Class passed as the source gives its own name. Any other object gives its runtime class's
     * simple name, which is empty for an anonymous class.
     */
    private fun tag(source: Any) = if (source is Class<*>) source.simpleName else source.javaClass.simpleName
}
