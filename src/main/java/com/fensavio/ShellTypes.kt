package com.fensavio

/** The provider picked on the model screens: the settings' ProviderInfo. */
typealias VlmProvider = unnamed.ProviderInfo

/** A model as the provider's model list names it (VlmClient.probeModelAsync gives names). */
typealias AvailableModel = String
