package unnamed

/**
 * The data-class `copy` the Kotlin callers of the Java [VoiceConfig] use with named arguments
 * (Kotlin takes no named arguments on a Java method); every field not named keeps its value.
 */
fun VoiceConfig.copy(
    serviceType: String = this.serviceType,
    speechRate: Float = this.speechRate,
    pitch: Float = this.pitch,
    localeTag: String = this.localeTag,
    simpleVoiceId: String = this.simpleVoiceId,
    edgeVoiceId: String = this.edgeVoiceId,
    autoReadEnabled: Boolean = this.autoReadEnabled,
    cleanMarkdown: Boolean = this.cleanMarkdown,
    providers: ProviderSettings = this.providers,
    edgeTrustedToken: String = this.edgeTrustedToken,
    edgeWssBase: String = this.edgeWssBase,
    edgeChromiumVersion: String = this.edgeChromiumVersion,
    skipRules: List<String> = this.skipRules,
): VoiceConfig = copy(serviceType, speechRate, pitch, localeTag, simpleVoiceId, edgeVoiceId, autoReadEnabled,
    cleanMarkdown, providers, edgeTrustedToken, edgeWssBase, edgeChromiumVersion, skipRules)
