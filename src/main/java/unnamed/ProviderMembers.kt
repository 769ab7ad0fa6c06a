package unnamed

// Members the provider and fallback screens call on ProviderInfo that the data class does not hold.

/** User-made providers ("custom:" ids) and fallbacks shown as providers are edited, never picked implicitly. */
fun ProviderInfo.isCustom(): Boolean = isFallback || id.startsWith("custom:")

/** Providers whose base URL field starts from the default URL rather than the saved one. */
val ProviderInfo.usesDefaultBaseUrl: Boolean get() = !(id == "custom" || id == "mai_ui" || isCustom())
