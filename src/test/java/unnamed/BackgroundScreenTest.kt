/*
 * Drives the background settings screen in Robolectric. Choosing image mode and a picture must
 * copy the picked file into the ui folder of the app's external files and store that path.
 * Switching to solid mode must keep the path, and moving the second slider must store the user
 * bubble alpha. The image picker is answered by returning a Uri of a small file in the cache dir
 * to the activity through the shadow's receiveResult.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.fensavio.ScreenHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h2400dp-xhdpi")
class BackgroundScreenTest {
    @Test
    fun pickedImageIsCopiedAndStoredThenSolidModeAndBubbleAlphaAreStored() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val settings = SettingsManager.Companion.getInstance(activity)
        activity.setContent { AppTheme(ThemeMode.LIGHT) { BackgroundScreen {} } }
        val host = ScreenHost(activity)
        host.advance(300)

        host.click("图片")
        host.click("选择图片")
        // The click must have started a GET_CONTENT request for images; it is fetched here so its
        // intent can be answered.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        val picked = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // RESULT_OK with a file Uri stands for the user's choice; the screen then copies the file,
        // which is why frames are advanced before checking.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        host.advance(500)
        assertEquals("image", settings.settings.value.backgroundMode)
        val stored = File(settings.settings.value.backgroundImagePath!!)
        assertEquals(File(activity.getExternalFilesDir("FensaVio"), "ui"), stored.parentFile)
        // Same bytes in a different folder shows the picture was copied, not referenced in the
        // cache dir.
        assertArrayEquals(picked.readBytes(), stored.readBytes())

        host.click("纯色")
        assertEquals("solid", settings.settings.value.backgroundMode)
        assertEquals(stored.path, settings.settings.value.backgroundImagePath)   // kept for a return to image mode
        // Sliders in order: panel, your bubble, assistant bubble, log
        val sliders = host.nodes().filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        // SetProgress takes the target value directly; 0.5 on the second slider must be saved as
        // userBubbleAlpha within 0.001.
        sliders[1].config[SemanticsActions.SetProgress].action!!.invoke(0.5f)
        host.advance(300)
        assertEquals(0.5f, settings.settings.value.userBubbleAlpha, 0.001f)
        host.screenshot("background-solid")
    }
}
