package com.fensavio.push

/**
 * Texts and colours of the activation dialog (PushState.DialogState.Activation). The server's
 * template (PushApi.ActivationTemplateResponse.toTemplate) fills it; a blank field, a missing
 * template or a failed fetch falls back to [defaults].
 */
data class ActivationTemplate(
    val badge_text: String,
    val title: String,
    val subtitle: String,
    val button_text: String,
    val warning_text: String,
    val input_hint: String,
    val err_invalid_code: String,
    val err_network: String,
    val err_server: String,
    val err_not_found: String,
    val err_already_used: String,
    val err_expired: String,
    val primary_color: String,
    val background_color: String,
    val warning_color: String,
    val updated_at: Long
) {
    companion object {
        fun defaults(): ActivationTemplate = ActivationTemplate(
            badge_text = "需要激活",
            title = "激活 FensaVio",
            subtitle = "请输入激活码以继续使用",
            button_text = "激活",
            warning_text = "未激活前无法使用",
            input_hint = "OC-XXXXXXXX-XXXXXXXX-XXXX",
            err_invalid_code = "激活码格式不正确",
            err_network = "网络连接失败，请稍后重试",
            err_server = "服务器异常，请稍后重试",
            err_not_found = "激活码不存在",
            err_already_used = "激活码已被使用",
            err_expired = "激活码已过期",
            primary_color = "#E55A47",
            background_color = "#FFFFFF",
            warning_color = "#F59E0B",
            updated_at = 0L
        )
    }
}
