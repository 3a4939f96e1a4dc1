/*
 * Toast helpers for the framework android.app.Fragment, using its activity as the context.
 */
package com.velrotor.reader.base.utils.extensions

import android.app.Fragment
import android.widget.Toast

/**
 * With no attached activity nothing is shown and null is returned instead of the Toast.
 */
fun Fragment.toast(message: Int) = activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).apply {show()} }
fun Fragment.longToast(message: Int)  = activity?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).apply {show()} }
fun Fragment.toast(message: CharSequence) = activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).apply {show()} }
fun Fragment.longToast(message: CharSequence) = activity?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).apply {show()} }
