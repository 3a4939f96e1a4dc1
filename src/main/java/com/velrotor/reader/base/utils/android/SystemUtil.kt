package com.velrotor.reader.base.utils.android

/**
 * What the device can afford.
 */
object SystemUtil {

    /** Whether the app has less than a large heap (256 MiB): then it keeps fewer screens alive. */
    @JvmStatic
    val isBelowLargeHeap: Boolean
        get() = Runtime.getRuntime().maxMemory() < 256L * 1024 * 1024
}
