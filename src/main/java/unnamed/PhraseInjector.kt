/*
 * Forwards a text phrase to the mobile agent held by the application object, whichever entry point
 * is called. The agent's turn runs on a background coroutine, so the call returns at once; when
 * the agent is missing, the phrase is dropped with a warning.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.fensavio.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends phrases to the app's mobile agent.
 */
object PhraseInjector {
    /**
     * Inject a phrase via injectExternalPhrase().
     */
    fun injectPhrase(
        context: Context,
        phrase: String
    ) {
        injectExternalPhrase(context, phrase)
    }

    /**
     * Inject an external phrase
     * Sends the phrase to mobileAgent.runSimpleTurn() for processing.
     */
    fun injectExternalPhrase(
        context: Context,
        phrase: String
    ) {
        // The outer catch covers only the lookup and the launch; errors during the turn itself are
        // caught inside the coroutine.
        try {
            val mobileAgent = (context.applicationContext as? App)?.mobileAgent
            if (mobileAgent == null) {
                Log.w("VoiceFloatingService", "mobileAgent null, cannot inject phrase")
                return
            }
            // GlobalScope ties the turn to no lifecycle, and failures inside it are only logged,
            // so the caller never learns the outcome.
            GlobalScope.launch(Dispatchers.Default) {
                try {
                    mobileAgent.runSimpleTurnDefaults(phrase)
                } catch (e: Exception) {
                    Log.e("VoiceFloatingService", "injectExternalPhrase error", e)
                }
            }
        } catch (e: Exception) {
            Log.e("VoiceFloatingService", "injectExternalPhrase setup error", e)
        }
    }
}
