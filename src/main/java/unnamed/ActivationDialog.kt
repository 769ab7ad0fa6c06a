/*
 * Draws an activation prompt whose text and colours all come from an ActivationTemplate, and sends
 * the typed code to PushState.submitActivation from a coroutine tied to the composition. The typed
 * code and the last error live in remembered state, so they survive recomposition but reset when
 * the dialog leaves composition. The button's result decides whether an error line shows under the
 * input field.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.push.ActivationTemplate
import com.fensavio.push.PushState
import kotlinx.coroutines.launch

/**
 * ActivationDialog
 *
 * 渲染 PushState.DialogState.Activation：徽标、标题、副标题、警示、激活码输入框和按钮。
 * 按钮提交 PushState.submitActivation 并显示结果的提示；激活成功时 PushState 关掉它。
 * 欠账未还时不可关闭（返回键、点外部都不关）。
 */
@Composable
fun ActivationDialog(template: ActivationTemplate) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The code field's text. It starts empty and is sent exactly as typed, without trimming, on
    // each press.
    val code = remember { mutableStateOf("") }
    // Null hides the error line. A failed submission sets it to that failure's error text.
    val message = remember { mutableStateOf<String?>(null) }
    // Parsed once per composition and used for both the badge text and the button background.
    val primary = parseColorOrDefault(template.primary_color)

    // The empty onDismissRequest is what makes back presses and outside taps do nothing.
    AlertDialog(
        onDismissRequest = {},
        containerColor = parseColorOrDefault(template.background_color, Color.White),
        titleContentColor = Color.Black,
        textContentColor = Color.DarkGray,
        confirmButton = {
            Button(
                onClick = {
                    scope.launch {
                        // Each of the three failure results maps to its error string and Success
                        // maps to null, so a successful press removes any earlier error line.
                        message.value = when (val result = PushState.submitActivation(context, code.value)) {
                            is PushState.ActivationResult.InvalidCode -> result.error
                            is PushState.ActivationResult.NetworkFailure -> result.error
                            is PushState.ActivationResult.ServerFailure -> result.error
                            PushState.ActivationResult.Success -> null
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color.White)
            ) {
                Text(template.button_text)
            }
        },
        title = {
            Column {
                Text(template.badge_text, color = primary, fontSize = 12.sp)
                Text(template.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        },
        text = {
            Column {
                Text(template.subtitle, fontSize = 15.sp)
                Spacer(Modifier.height(8.dp))
                // The warning colour is parsed by the same helper as the primary colour. It relies
                // on the helper's own fallback, whereas the container passes white explicitly.
                Text(template.warning_text, color = parseColorOrDefault(template.warning_color), fontSize = 13.sp)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(template.input_hint) },
                    singleLine = true
                )
                // Shown only while message holds text, in the theme's error colour, directly under
                // the input field.
                message.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            }
        }
    )
}
