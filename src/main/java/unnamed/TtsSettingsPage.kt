/*
 * Draws the reading-aloud settings screen as one scrolling column of cards. Every edit is written
 * straight into the voice-settings store with store.update, and the screen redraws from the
 * store's voiceConfig. The saved service type picks the middle card: the Edge voice picker with
 * its advanced fields, four text fields for the HTTP engines in HTTP_TYPES, or the system voice
 * list for anything else. Voice lists load in a LaunchedEffect keyed on the service type and are
 * kept in remembered state, so a list that has loaded is not fetched again. Each expandable
 * section has its own remembered flag, flipped by ExpandRow.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.cancellation.CancellationException

/**
 * The reading-aloud settings page (the settings overlay's showVoiceConfigScreen): engine, voice,
 * rate and pitch, auto-read, the skip rules, the provider's HTTP settings and the Edge advanced
 * fields. Every change goes through the voice-settings store [AppConfigHolder].
 */
object TtsSettingsPage {
    /**
     * Plain setter and getter helpers over MutableState that can be called without Compose's
     * delegate syntax; ExpandRow toggles its flag through setExpanded.
     */
    fun setExpanded(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun setTextValue(state: MutableState<String>, value: String) {
        state.value = value
    }

    fun getTextValue(state: MutableState<String>): String = state.value

    fun getVoiceList(state: MutableState<List<VoiceCatalog.VoiceOption>>): List<VoiceCatalog.VoiceOption> = state.value

    /**
     * These service ids get the generic HTTP card with base URL, key, model and voice. An id that
     * is neither here nor the Edge type falls through to the system-voice card.
     */
    private val HTTP_TYPES = setOf("OPENAI_TTS", "HTTP_TTS", "MINIMAX_TTS", "QWEN_TTS", "SILICONFLOW_TTS", "DOUBAO_TTS")

    @Composable
    fun Content(onBack: () -> Unit) {
        val context = LocalContext.current
        // The store and the TTS manager are looked up once and remembered, rather than fetched
        // again on every recomposition.
        val store = remember { AppConfigHolder.getInstance(context) }
        val tts = remember { TtsManager.getInstance(context) }
        // The panels take the config as a MutableState; it follows the store.
        val configState = remember { mutableStateOf(store.getConfig()) }
        // Each recomposition copies the store's current voiceConfig into configState, so the
        // panels that take configState and the local cfg below both see the latest saved values.
        configState.value = store.voiceConfig.value
        val cfg = configState.value
        val engineMenuExpanded = remember { mutableStateOf(false) }
        val voiceMenuExpanded = remember { mutableStateOf(false) }
        val rulesExpanded = remember { mutableStateOf(false) }
        val advancedExpanded = remember { mutableStateOf(false) }
        // Holds which locale group the Edge voice menu shows, starting at zh_CN. It is passed to
        // VoiceMenuPanel as MutableState so the panel can switch groups.
        val voiceMenuGroup = remember { mutableStateOf("zh_CN") }
        val voiceList = remember { mutableStateOf<List<VoiceCatalog.VoiceOption>>(emptyList()) }
        val systemVoices = remember { mutableStateOf<List<VoiceCatalog.VoiceOption>>(emptyList()) }
        val voiceError = remember { mutableStateOf<String?>(null) }

        // The effect is keyed on serviceType. Choosing another engine cancels a load that is still
        // running and starts the branch for the new type. Types other than Edge and the system
        // engine load nothing.
        LaunchedEffect(cfg.serviceType) {
            when (cfg.serviceType) {
                "MICROSOFT_EDGE_TTS" -> if (voiceList.value.isEmpty()) {
                    // runCatching also catches coroutine cancellation. The next line rethrows
                    // CancellationException so the effect still stops when the key changes or the
                    // screen leaves composition.
                    val result = runCatching { VoiceCatalog.fetchEdgeVoices(store.getConfig()) }
                    result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
                    // On failure the list stays empty and the error text is set. Because the guard
                    // above checks isEmpty, the fetch is tried again the next time the Edge type
                    // is chosen. On success exceptionOrNull is null, which clears any earlier
                    // error.
                    voiceList.value = result.getOrDefault(emptyList())
                    voiceError.value = result.exceptionOrNull()?.let { "音色列表加载失败：" + (it.message ?: it.javaClass.simpleName) }
                }
                "SIMPLE_TTS" -> if (systemVoices.value.isEmpty()) systemVoices.value = VoiceCatalog.systemVoices(context)
            }
        }

        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "返回") }
                Text("语音朗读", fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                OutlinedCard(Modifier.fillMaxWidth()) {
                    // Looks up the display name for the saved id. An id missing from
                    // SERVICE_OPTIONS is shown as the raw id.
                    val current = TtsEngineFactory.SERVICE_OPTIONS.firstOrNull { it.id == cfg.serviceType }
                    ExpandRow("朗读引擎", current?.displayName ?: cfg.serviceType, engineMenuExpanded)
                    AnimatedVisibility(engineMenuExpanded.value) {
                        // The engine list receives the config state, the store, the TTS manager
                        // and its own menu flag. RenderOptions draws the choices inside the card.
                        with(OptionListContent(configState, store, tts, engineMenuExpanded)) { RenderOptions() }
                    }
                }
                Spacer(Modifier.height(12.dp))
                when (cfg.serviceType) {
                    "MICROSOFT_EDGE_TTS" -> OutlinedCard(Modifier.fillMaxWidth()) {
                        // A blank Edge voice id is displayed as the engine's default voice.
                        ExpandRow("音色", cfg.edgeVoiceId.ifBlank { EdgeTtsEngine.DEFAULT_VOICE }, voiceMenuExpanded)
                        voiceError.value?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
                        AnimatedVisibility(voiceMenuExpanded.value) {
                            // VoiceMenuPanel(...) evaluates to something invoked with the
                            // AnimatedVisibility scope as its argument.
                            VoiceMenuPanel(voiceList, voiceMenuGroup, cfg, store, tts, voiceMenuExpanded)(this)
                        }
                        ExpandRow("高级设置", "", advancedExpanded)
                        AnimatedVisibility(advancedExpanded.value) {
                            Column(Modifier.padding(horizontal = 16.dp)) {
                                // Content is called with the AnimatedVisibility scope as receiver.
                                // The label reaches past the nested Column to that scope.
                                with(AdvancedSettingsScreen(cfg, store, context)) { this@AnimatedVisibility.Content() }
                            }
                        }
                    }
                    in HTTP_TYPES -> OutlinedCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            val engine = cfg.engine
                            // Every field edit rebuilds the HTTP config with one value replaced
                            // and saves it under the current service type through withEngine.
                            // engine.copy takes base URL, key, model and voice id in that
                            // positional order, so each field swaps only its own slot.
                            fun set(e: TtsHttpConfig) = store.update { withEngine(it, cfg.serviceType, e) }
                            HttpField("Base URL", engine.baseUrl) { set(engine.copy(it, engine.apiKey, engine.model, engine.voiceId)) }
                            HttpField("API Key", engine.apiKey) { set(engine.copy(engine.baseUrl, it, engine.model, engine.voiceId)) }
                            HttpField("模型", engine.model) { set(engine.copy(engine.baseUrl, engine.apiKey, it, engine.voiceId)) }
                            HttpField("音色", engine.voiceId) { set(engine.copy(engine.baseUrl, engine.apiKey, engine.model, it)) }
                        }
                    }
                    else -> OutlinedCard(Modifier.fillMaxWidth()) {
                        // An empty simpleVoiceId means the system default voice. The list below
                        // prepends an entry with an empty id, tagged with the configured locale,
                        // so the user can return to the default.
                        ExpandRow("音色", cfg.simpleVoiceId.ifBlank { "系统默认" }, voiceMenuExpanded)
                        AnimatedVisibility(voiceMenuExpanded.value) {
                            Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
                                (listOf(VoiceCatalog.VoiceOption("", cfg.localeTag, "")) + systemVoices.value).forEach { v ->
                                    Row(
                                        Modifier.fillMaxWidth().clickable {
                                            // Saves the choice, closes the menu, then
                                            // reinitialises the engine so it picks up the new
                                            // voice id.
                                            store.update { it.copy(simpleVoiceId = v.id) }
                                            voiceMenuExpanded.value = false
                                            tts.reinitEngine()
                                        }.padding(horizontal = 16.dp, vertical = 10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(v.id.ifBlank { "系统默认" } + "  " + v.locale, Modifier.weight(1f), fontSize = 13.sp)
                                        // The check mark goes only on the entry whose id equals
                                        // the saved one. The empty default entry is checked when
                                        // no voice is set.
                                        if (v.id == cfg.simpleVoiceId) Icon(Icons.Filled.Check, "当前选中", Modifier.size(18.dp))
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("语速 %.1f".format(cfg.speechRate), fontSize = 13.sp)
                        // Each drag step is saved to the store, within 0.5 to 2.0. The label above
                        // shows one decimal, so 1.25 is displayed as 1.3.
                        Slider(cfg.speechRate, { v -> store.update { it.copy(speechRate = v) } }, valueRange = 0.5f..2.0f)
                        Text("音调 %.1f".format(cfg.pitch), fontSize = 13.sp)
                        Slider(cfg.pitch, { v -> store.update { it.copy(pitch = v) } }, valueRange = 0.5f..2.0f)
                        SwitchRow("自动朗读回复", cfg.autoReadEnabled) { on -> store.update { it.copy(autoReadEnabled = on) } }
                        SwitchRow("朗读前按规则清理文本", cfg.cleanMarkdown) { on -> store.update { it.copy(cleanMarkdown = on) } }
                    }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedCard(Modifier.fillMaxWidth()) {
                    // The header shows how many skip rules are saved.
                    ExpandRow("跳过规则", "${cfg.skipRules.size} 条", rulesExpanded)
                    AnimatedVisibility(rulesExpanded.value) {
                        // The rule editor gets the same config state and store as the other
                        // panels, plus the context.
                        with(RuleEditorPanel(configState, store, context)) { compose() }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The test button speaks a fixed sample sentence through the same TTS manager, so
                // it uses whatever settings are saved at that moment.
                Button(onClick = { tts.speak("你好，这是语音朗读的试听。", true) }, modifier = Modifier.fillMaxWidth()) { Text("试听") }
                // Shows the TTS manager's latest error text, if it has one, under the test button.
                tts.errorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    /**
     * Delegates to withEngine on a newly created VoiceConfig.Companion. Its result is the config
     * that store.update saves.
     */
    private fun withEngine(config: VoiceConfig, type: String, e: TtsHttpConfig) = VoiceConfig.Companion().withEngine(config, type, e)

    @Composable
    private fun ExpandRow(title: String, value: String, expanded: MutableState<Boolean>) {
        // The whole row is clickable and flips the flag. The value text takes the remaining width
        // and is cut to one line, so the arrow stays at the right edge.
        Row(
            Modifier.fillMaxWidth().clickable { setExpanded(expanded, !expanded.value) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.width(12.dp))
            Text(value, Modifier.weight(1f), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
        }
    }

    @Composable
    private fun HttpField(label: String, value: String, onChange: (String) -> Unit) {
        // Every keystroke is reported to onChange. The shown text comes back through value from
        // the saved config, so the field changes only once the store update has reached this
        // screen.
        OutlinedTextField(value, onChange, Modifier.fillMaxWidth().padding(vertical = 4.dp), label = { Text(label) }, singleLine = true)
    }

    @Composable
    private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
        // The label takes the remaining width, so the switch sits at the right edge.
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), fontSize = 14.sp)
            Switch(checked, onChange)
        }
    }
}
