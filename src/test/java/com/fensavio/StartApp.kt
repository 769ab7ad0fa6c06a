package com.fensavio

import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's start: builds MainActivity as Android would, lets it run, and writes what it shows to
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class StartApp {
    @Before
    fun setUp() = AppSingletons.reset()

    @After
    fun tearDown() {
        AppSingletons.reset()
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        host.advance(1500)
        host.screenshot("splash")
        // After the splash: the chat with its input bar
        assertTrue(host.awaitText("发送"))
        host.advance(500)
        val file = host.screenshot("start")
        println("Screen written to ${file.absolutePath}")
    }
}
