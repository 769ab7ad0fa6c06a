package com.fensavio

/** The screens MainActivityScreenContent switches between. */
enum class Screen {
    Chat, ModelConfig, Tools, About, Logs, Tasks, MiniApps, Memory, Help, Records, Permissions, Usage, Settings
}
