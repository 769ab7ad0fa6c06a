// Stands in for androidx.activity.ComponentActivity (androidx.activity, Google Maven only): an Activity that is a
// LifecycleOwner, sends back presses to the callbacks BackHandler registers, hands activity results to the
// launchers registered for them, and keeps the Compose scene setContent hosts (the screen a window would show).
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.ImageComposeScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

open class ComponentActivity : Activity(), LifecycleOwner {
    /** The activity's lifecycle: observers get each event as the activity's own callbacks run. */
    private inner class ActivityLifecycle : Lifecycle() {
        private var state = State.INITIALIZED
        private val observers = ArrayList<LifecycleObserver>()

        override val currentState: State get() = state

        override fun addObserver(observer: LifecycleObserver) {
            observers.add(observer)
            var reached = State.INITIALIZED
            while (reached < state) {
                val event = Event.upFrom(reached) ?: break
                send(observer, event)
                reached = event.targetState
            }
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        fun handleLifecycleEvent(event: Event) {
            state = event.targetState
            for (observer in observers.toList()) send(observer, event)
        }

        private fun send(observer: LifecycleObserver, event: Event) {
            if (observer is DefaultLifecycleObserver) {
                when (event) {
                    Event.ON_CREATE -> observer.onCreate(this@ComponentActivity)
                    Event.ON_START -> observer.onStart(this@ComponentActivity)
                    Event.ON_RESUME -> observer.onResume(this@ComponentActivity)
                    Event.ON_PAUSE -> observer.onPause(this@ComponentActivity)
                    Event.ON_STOP -> observer.onStop(this@ComponentActivity)
                    Event.ON_DESTROY -> observer.onDestroy(this@ComponentActivity)
                    else -> {}
                }
            }
            // An observer that implements neither interface gets no events here, unlike AndroidX,
            // which also calls methods annotated with @OnLifecycleEvent.
            if (observer is LifecycleEventObserver) observer.onStateChanged(this@ComponentActivity, event)
        }
    }

    private val lifecycleRegistry = ActivityLifecycle()
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    /** The scene the content given to setContent is composed and drawn in. */
    var composeScene: ImageComposeScene? = null

    private class Registration(val contract: ActivityResultContract<Any?, Any?>, val callback: ActivityResultCallback<Any?>)
    private val registrations = HashMap<Int, Registration>()
    private var nextRequestCode = 0x10000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        composeScene?.close()
        composeScene = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    @Suppress("UNCHECKED_CAST")
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // No lifecycle check here, unlike AndroidX, which throws IllegalStateException when
        // registering once the activity is STARTED. Registrations live only in this map, so they
        // are lost when the activity is recreated.
        val requestCode = nextRequestCode++
        registrations[requestCode] = Registration(
            contract as ActivityResultContract<Any?, Any?>, callback as ActivityResultCallback<Any?>)
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I) {
                val intent = contract.createIntent(this@ComponentActivity, input)
                if (intent.action == ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
                    val permissions = intent.getStringArrayExtra(
                        ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS) ?: emptyArray()
                    requestPermissions(permissions, requestCode)
                } else {
                    startActivityForResult(intent, requestCode)
                }
            }

            override fun unregister() {
                registrations.remove(requestCode)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val registration = registrations[requestCode]
        if (registration == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        registration.callback.onActivityResult(registration.contract.parseResult(resultCode, data))
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val registration = registrations[requestCode]
        if (registration == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        val data = Intent()
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        registration.callback.onActivityResult(registration.contract.parseResult(RESULT_OK, data))
    }
}
