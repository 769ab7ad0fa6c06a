package com.fensavio

import androidx.activity.compose.setContent
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.runBlocking
import llmstub.LlmStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.AppTheme
import unnamed.ConfigManager
import unnamed.FallbackEntry
import unnamed.ProviderInfo
import unnamed.SettingsManager
import unnamed.ThemeMode

/** The model tab as a user drives it, against the stand-in model server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h840dp-xhdpi")
class ModelConfigTest {
    private val server = LlmStubServer("sk-test", "stub-a", "stub-b")
    init {
        AppSingletons.reset()                       // each test's app sets up its own settings
    }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val manager get() = activity.settingsManager
    private val screen = ScreenHost(activity)

    @After
    fun stop() {
        server.close()
        AppSingletons.reset()
    }

    private fun open() {
        activity.setContent { AppTheme(ThemeMode.LIGHT) { ModelConfigRoute(activity, rememberCoroutineScope()) {} } }
        screen.advance(500)
    }

    /** Nodes of the main layer and of dialogs (ScreenHost reads the main layer only). */
    private fun nodes(): List<SemanticsNode> {
        fun Any.field(name: String): Any = generateSequence<Class<*>>(javaClass) { it.superclass }
            .first { c -> c.declaredFields.any { it.name == name } }.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val scene = activity.composeScene!!.field("scene")
        val owners = listOf(scene.field("mainOwner")) + (scene.field("layers") as List<*>).map { it!!.field("owner") }
        return owners.flatMap { (it.javaClass.getMethod("getSemanticsOwner").invoke(it) as SemanticsOwner).getAllSemanticsNodes(true) }
    }

    private fun SemanticsNode.texts() = (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
        (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    private fun has(text: String) = nodes().any { text in it.texts() }

    /** Scrolls down until text shows, as a finger would, then clicks its index-th node. */
    private fun click(text: String, index: Int = 0) {
        repeat(10) {
            if (!has(text)) nodes().firstOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                ?.config?.get(SemanticsActions.ScrollBy)?.action?.invoke(0f, 400f).also { screen.advance(100) }
        }
        (nodes().filter { n -> text in n.texts() && n.config.getOrNull(SemanticsActions.OnClick) != null }.getOrNull(index)
            ?: error("No '$text' among ${nodes().map { it.texts() }}")).config[SemanticsActions.OnClick].action!!.invoke()
        screen.advance(300)
    }

    /** Types into the index-th text field on screen. */
    private fun type(text: String, index: Int = 0) {
        nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        screen.advance(300)
    }

    /** Waits for work on the IO threads (the probes) to come back to the main looper. */
    private fun await(done: () -> Boolean) {
        repeat(300) { if (done()) return; Thread.sleep(20); screen.advance(48) }
        error("timed out")
    }

    @Test
    fun providerKeyUrlAndFetchedModelReachTheSettingsTheAgentReads() {
        ConfigManager.INSTANCE.set("models.providers.openai.apiKey", "sk-older")   // as an older version wrote it
        open()
        click("Custom")
        type(server.baseUrl())                      // the base URL field; typing selects the provider
        click("未配置")                              // the key row
        click("确定")                               // an empty key is refused and the dialog stays
        assertTrue(has("API Key 不能为空"))
        type("sk-test", 1)                          // the dialog's field
        click("确定")
        click("选择模型")
        click("获取模型列表")
        await { has("stub-b") }
        click("stub-b")
        click("应用")                                // the test button (ResourceIds.applyLabel)
        await { ShadowToast.getTextOfLatestToast() == "连接成功：stub-b" }
        screen.screenshot("model-provider")

        val s = manager.settings.value
        assertEquals("custom", s.currentProviderId)
        assertEquals(server.baseUrl(), s.effectiveProviderUrl)
        assertEquals("sk-test", s.currentProviderApiKey)
        assertEquals("stub-b", s.effectiveModel)
        assertEquals(listOf("stub-a", "stub-b"), s.currentProviderConfig.cachedModels)
        // The keys stay in the encrypted store: the plain JSON config does not hold them
        assertFalse(ConfigManager.configFile.readText().let { it.contains("sk-test") || it.contains("sk-older") })
        // After a restart the settings hold and the next chat turn goes to that provider and model
        AppSingletons.reset()
        val host = ScreenHost(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertTrue(host.awaitText("发送"))
        host.type("输入指令…", "hello")
        host.click("发送")
        assertTrue(host.awaitText("You said: hello"))
        assertEquals("stub-b", server.lastRequest().getString("model"))
    }

    @Test
    fun aPlainKeyOfTheOldSettingsMovesToTheProviderItsBaseUrlNames() {
        activity.getSharedPreferences("fensavio_settings", 0).edit().putString("api_key", "sk-old")
            .putString("model", "m-old").putString("base_url", ProviderInfo.secondaryProvider.baseUrl).commit()
        val s = SettingsManager(activity).settings.value
        assertEquals(ProviderInfo.secondaryProvider.id, s.currentProviderId)
        assertEquals("sk-old", s.currentProviderApiKey)
        assertEquals("m-old", s.effectiveModel)
    }

    @Test
    fun aBuiltInProvidersSettingSelectsItFirst() {
        open()
        click("DeepSeek")
        click("思考强度")
        click("high")
        val s = manager.settings.value
        assertEquals("deepseek", s.currentProviderId)
        assertEquals("high", s.currentProviderConfig.thinkingLevel)
    }

    @Test
    fun probesReportTheServersRefusalAndListAFallbacksModels() = runBlocking {
        modelTestCoroutine(server.baseUrl(), "sk-wrong", "stub-a", activity)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接失败：API error: 401"))

        var models: List<String>? = null
        var error: String? = null
        fetchListCoroutine(FallbackEntry("f1", "", server.baseUrl(), "sk-test", ""), { models = it }, { error = it }, activity)
        assertEquals(listOf("stub-a", "stub-b"), models)
        fetchListCoroutine(FallbackEntry("f2", "", server.baseUrl(), "sk-wrong", ""), { models = it }, { error = it }, activity)
        assertTrue(error!!.startsWith("API error: 401"))
    }

    @Test
    fun fallbacksAreAddedEditedAndMovedByOneWithinTheEnds() {
        open()
        click("添加第一个备用服务商")                        // the first fallback opens in its editor
        type("http://127.0.0.1:9/v1")
        click("保存")
        click("添加备用服务商")                     // a second one, left as added
        click("返回")
        screen.screenshot("model-fallbacks")
        val urls = { manager.settings.value.currentProviderConfig.fallbackProviders.map { it.baseUrl } }
        assertEquals(listOf("http://127.0.0.1:9/v1", ""), urls())
        click("上移", 1)                            // the second moves up
        assertEquals(listOf("", "http://127.0.0.1:9/v1"), urls())
        click("上移", 0)                            // the first can't move up
        click("下移", 1)                            // nor the last down
        assertEquals(listOf("", "http://127.0.0.1:9/v1"), urls())
        click("移除", 0)
        assertEquals(listOf("http://127.0.0.1:9/v1"), urls())
    }
}
