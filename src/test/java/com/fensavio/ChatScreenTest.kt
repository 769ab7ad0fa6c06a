package com.fensavio

import llmstub.LlmStubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.FallbackEntry
import unnamed.ProviderInfo

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class ChatScreenTest {
    private lateinit var server: LlmStubServer

    @Before
    fun setUp() {
        AppSingletons.reset()
        server = LlmStubServer("sk-test", "stub-model")
    }

    @After
    fun tearDown() {
        server.close()
        AppSingletons.reset()
    }

    @Test
    fun sendShowsTheInstructionAndTheAgentsReply() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = ScreenHost(activity)
        assertTrue(host.awaitText("发送"))
        // The provider the chat uses points at the stand-in server on this machine.
        activity.settingsManager.setCurrentProvider(ProviderInfo.builtinProviders.first { it.id == "custom" })
        activity.settingsManager.setCustomBaseUrl(server.baseUrl())
        activity.settingsManager.setApiKey("sk-test")
        activity.settingsManager.updateModel("stub-model")
        host.advance(500)

        host.type("输入指令…", "hello agent")
        host.click("发送")

        assertTrue(host.awaitText("hello agent"))
        assertTrue(host.awaitText("You said: hello agent"))
        host.screenshot("chat-reply")
    }

    @Test
    fun aTurnTheProviderRefusesIsAnsweredByItsFallback() {
        LlmStubServer("sk-backup", "backup-model").use { backup ->
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val host = ScreenHost(activity)
            assertTrue(host.awaitText("发送"))
            // The provider's key is wrong; its fallback is a second server with its own key.
            activity.settingsManager.setCurrentProvider(ProviderInfo.builtinProviders.first { it.id == "custom" })
            activity.settingsManager.setCustomBaseUrl(server.baseUrl())
            activity.settingsManager.setApiKey("sk-wrong")
            activity.settingsManager.updateModel("stub-model")
            activity.settingsManager.addFallbackProvider(FallbackEntry("backup", "Backup", backup.baseUrl(), "sk-backup", "backup-model"))
            host.advance(500)

            host.type("输入指令…", "hello backup")
            host.click("发送")

            assertTrue(host.awaitText("You said: hello backup"))
            assertTrue(backup.requestCount() > 0)
        }
    }
}
