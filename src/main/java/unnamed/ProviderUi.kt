package unnamed

import android.content.Context

/** A fallback of a provider's config is the settings' FallbackEntry. */
typealias FallbackProvider = FallbackEntry

/** The fallback's own name, empty when it has none. */
val FallbackEntry.label: String get() = name

/** Where the fallback sends its requests. */
val FallbackEntry.detail: String get() = baseUrl

/** The provider's name in the user's language: its name resource when it has one. */
fun ProviderInfo.displayName(context: Context): String = if (nameResId != 0) context.getString(nameResId) else name

fun ProviderInfo.getDisplayName(context: Context): String = displayName(context)

fun ProviderInfo.label(context: Context): String = displayName(context)

/** The line under the provider's name: its default endpoint. */
val ProviderInfo.description: String get() = baseUrl

/** The built-in providers, in the order the model screen lists them. */
fun ProviderInfo.Companion.defaultProviders(): List<ProviderInfo> = builtinProviders

/** The endpoint the provider uses when no base URL of its own is set. */
val ProviderInfo.defaultBaseUrl: String get() = baseUrl

/** Every built-in provider (the presets a custom provider can copy). */
val ProviderInfo.Companion.allProviders: List<ProviderInfo> get() = builtinProviders
