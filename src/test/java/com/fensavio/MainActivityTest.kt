/*
 * Robolectric tests of MainActivity's navigation: the drawer, which opens from 菜单, its entries,
 * nested screens, and back. Each test waits for the chat's 发送 label, clicks through ScreenHost,
 * and checks activity.currentRoute along with which texts are shown. Back is sent through
 * onBackPressed and followed by a 1000 ms advance, so the back handling and recomposition finish
 * before anything is checked. The app singletons are dropped before and after each test.
 */
package com.fensavio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Same SDK and screen as the other screen tests, so screenshots match in size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class MainActivityTest {
    @Before
    fun setUp() = AppSingletons.reset()

    @After
    fun tearDown() {
        AppSingletons.reset()
    }


    @Test
    fun drawerEntryOpensItsScreenAndBackReturnsToChat() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("发送"))

        host.click("菜单")
        assertTrue(host.hasText("Token 用量"))
        host.screenshot("drawer")

        host.click("Token 用量")
        // Choosing the entry sets the route to its name, and the chat's 发送 no longer shows.
        assertEquals("token-usage", activity.currentRoute.value)
        assertFalse(host.hasText("发送"))
        host.screenshot("token-usage")

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        host.advance(1000)
        assertEquals("home", activity.currentRoute.value)
        assertTrue(host.hasText("发送"))
        // Back from an entry's screen returns to the chat; it must not finish the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun everyDrawerEntryShowsAScreenAndBackReturnsToChat() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("发送"))
        // Ten drawer labels, each paired with the route it must open; every pass starts and ends
        // on the chat.
        for ((label, route) in listOf("模型" to "model", "技能" to "skills", "能力" to "capabilities", "定时任务" to "cron",
            "小程序" to "miniapps", "Proot" to "proot", "MCP 服务" to "mcp", "记录" to "history",
            "Token 用量" to "token-usage", "设置" to "settings")) {
            host.click("菜单")
            host.click(label)
            assertEquals(route, activity.currentRoute.value)
            // The label is the assertion message, so a failure names the entry.
            assertFalse(label, host.hasText("发送"))
            host.screenshot("entry-$route")
            @Suppress("DEPRECATION")
            activity.onBackPressed()
            host.advance(1000)
            assertTrue(label, host.hasText("发送"))
        }
    }

    @Test
    fun settingsOpensTheChatBackgroundScreenAndBackClosesItFirst() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("发送"))
        host.click("菜单")
        host.click("设置")
        // Opens a screen nested inside settings; 背景预览 shows only while it is open.
        host.click("聊天背景")
        assertTrue(host.hasText("背景预览"))
        host.screenshot("settings-background")

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        host.advance(1000)
        // The first back closes only the nested screen: the route is still settings.
        assertEquals("settings", activity.currentRoute.value)
        assertFalse(host.hasText("背景预览"))
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        host.advance(1000)
        // The second back leaves settings for the chat.
        assertTrue(host.hasText("发送"))
    }

    @Test
    fun modelEntryOpensAProvidersSettingsAndBackReturnsToTheList() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("发送"))
        host.click("菜单")
        host.click("模型")
        host.click("DeepSeek")
        // The provider's settings show an API Key field.
        assertTrue(host.hasText("API Key"))
        host.screenshot("provider-settings")

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        host.advance(1000)
        // Back leaves the provider's settings but stays on the model route, whose list shows 备用模型.
        assertEquals("model", activity.currentRoute.value)
        assertTrue(host.hasText("备用模型"))
    }
}
