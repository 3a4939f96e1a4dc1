package com.velrotor.reader

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not part of the test run: starts the content, authentication and C1 stand-ins on this
 * machine, then the app from its launcher, and lets the app go where it goes by itself; then the user opens the app
 * again from the launcher (the kiosk opens the first time on its region picker, then on the issues). For each screen
 * it reaches it prints its class, title and texts, and saves a picture of it as target/screens/<n>-<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class StartApp {

    /**
     * Each of the two starts builds its own activity chain; screen keeps counting across both, so
     * the second start's pictures don't overwrite the first's.
     */
    @Test
    fun start() {
        StandIns().use {
            var screen = 1
            repeat(2) {
                var activity: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
                while (true) {
                    settle()
                    show(activity, screen++)
                    // Only an activity the app started by itself leads on; once it starts none,
                    // this start ends.
                    val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
                    // The started intent names its class only as a string, and it is built with
                    // that intent so its extras arrive as the app sent them.
                    @Suppress("UNCHECKED_CAST")
                    activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                }
            }
        }
    }

    /** Runs the app's main thread for a while: its loads from the stand-ins come in and are drawn. */
    private fun settle() {
        val end = System.currentTimeMillis() + 6000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun show(activity: Activity, number: Int) {
        val view = activity.window.decorView
        println("Screen $number: ${activity.javaClass.name}, \"${activity.title}\"")
        println("  " + texts(view).joinToString(" | "))
        // A view that was never laid out has no size, and a bitmap can't be made with width or
        // height 0; such a screen is only printed.
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screens/$number-${activity.javaClass.simpleName}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  picture: $file")
        }
    }
}
