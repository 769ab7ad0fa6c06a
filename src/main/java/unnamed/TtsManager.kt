/*
 * Holds one shared speech controller that builds a speech engine from stored settings, rebuilds it
 * when they change, and speaks text cleaned by regex rules. All work runs in coroutines on the
 * main dispatcher. Callers watch the spoken text, readiness, last error and the current engine's
 * speaking flag through read-only StateFlows.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class TtsManager private constructor(context: Context) {

    companion object {
        @Volatile private var INSTANCE: TtsManager? = null
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized keeps two racing threads from creating two
         * instances.
         */
        fun getInstance(context: Context): TtsManager = INSTANCE ?: synchronized(this) {
            INSTANCE ?: TtsManager(context).also { INSTANCE = it }
        }
    }

    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in this scope, and
     * Dispatchers.Main puts engine calls and state writes on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var engine: SpeechEngine? = null
    private var configKey = ""
    private var rate = 1.0f

    private val settings = AppConfigHolder.getInstance(appContext)

    // ── StateFlows ──
    private val _textState = MutableStateFlow("")
    val textState: StateFlow<String> = _textState.asStateFlow()
    private val _readyState = MutableStateFlow(false)
    val readyState: StateFlow<Boolean> = _readyState.asStateFlow()
    private val _errorState = MutableStateFlow<String?>(null)
    val errorState: StateFlow<String?> = _errorState.asStateFlow()

    // 代理 StateFlow：跟随引擎变化
    private val engineFlow = MutableStateFlow<SpeechEngine?>(null)
    /**
     * transformLatest stops collecting the old engine's speakingFlow whenever a new engine is set,
     * and a null engine gives false; Eagerly collects from construction, so engineFlow has to be
     * declared above this line.
     */
    val voicesState: StateFlow<Boolean> = engineFlow
        .transformLatest { emitAll(it?.speakingFlow() ?: flowOf(false)) }
        .stateIn(scope, SharingStarted.Eagerly, false)

    init {
        scope.launch { reinitEngine() }
    }

    /** 按规则列表（正则）移除文本中匹配的内容 */
    private fun applyReplacements(text: String, patterns: List<String>): String {
        var result = text
        for (pattern in patterns) {
            if (pattern.isNotBlank()) {
                // A pattern that is not a valid regex is skipped and the text so far is kept; e.g.
                // text '**Hi** ' with the pattern \*\* becomes 'Hi ' and then 'Hi' after the trim.
                try { result = result.replace(Regex(pattern), "") }
                catch (_: Exception) {}
            }
        }
        return result.trim()
    }

    fun reinitEngine() {
        // A failing shutdown is ignored so the rebuild still goes ahead.
        try { engine?.shutdown() } catch (_: Exception) {}
        val config = settings.getConfig()
        engine = TtsEngineFactory.INSTANCE.createEngine(appContext, config)
        engineFlow.value = engine
        // Records the service type and its engine settings so speak() can detect a changed setting and rebuild.
        configKey = config.serviceType + config.engine
        // readyState keeps its previous value until initialize() returns; success also clears any
        // earlier error.
        scope.launch {
            val ready = engine?.initialize() == true
            _readyState.value = ready
            _errorState.value = if (ready) null else "TTS 引擎初始化失败（请检查 API Key）"
        }
    }

    fun speak(text: String, interrupt: Boolean) {
        // Blank text returns at once and leaves textState unchanged.
        if (text.isBlank()) return
        scope.launch {
            // Any exception from reading the config, rebuilding or speaking becomes the errorState
            // message instead of leaving the coroutine.
            try {
                val config = settings.getConfig()
                // Rebuilds when the configured service type or its engine settings differ from the
                // ones the engine was created for, or none exists.
                if (configKey != config.serviceType + config.engine || engine == null) reinitEngine()
                val finalText = if (config.cleanMarkdown) applyReplacements(text, config.skipRules) else text
                _textState.value = finalText
                engine?.speak(finalText, interrupt, config.speechRate, config.pitch)
            } catch (e: Exception) { _errorState.value = e.message }
        }
    }

    /**
     * clearSpeech below performs the same steps: stop the current engine, then empty textState.
     */
    fun stopSpeaking() { scope.launch { engine?.stop(); _textState.value = "" } }

    fun clearSpeech() { scope.launch { engine?.stop(); _textState.value = "" } }
}
