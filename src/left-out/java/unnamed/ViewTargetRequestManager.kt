/*
 * Keeps one request per view and reacts to its attach state. reset drops the current request and
 * schedules, on the main dispatcher, a job that clears the delegate; track either restarts the
 * current request in place or cancels that pending job and builds a new request.
 */
package unnamed

import android.view.View
import coil.request.ViewTargetRequestDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ViewTargetRequestManager(private val view: View) : View.OnAttachStateChangeListener {

    private var job: Job? = null
    private var delegate: ViewTargetRequestDelegate? = null
    private var request: ViewTargetRequest? = null
    private var attached = false

    /**
     * Synchronized with track, so a track call made before this job starts cancels it and the
     * delegate is kept; Main.immediate runs the job in place when reset is called on the main
     * thread.
     */
    @Synchronized
    fun reset() {
        val oldJob = job
        oldJob?.cancel()
        job =
            GlobalScope.launch(Dispatchers.Main.immediate) {
                setDelegate(null)
            }
        request = null
    }

    @Synchronized
    fun track(requestJob: ImageRequestJob): ViewTargetRequest {
        val targetRequest = request
        // Reuse needs a current request, the main thread and an attach event, seen while a
        // delegate was set, that no reuse has consumed yet; attached is cleared so the next track
        // builds a new request.
        if (targetRequest != null && isMainThread() && attached) {
            attached = false
            targetRequest.restart(requestJob)
            return targetRequest
        }
        job?.cancel()
        job = null
        val newRequest = ViewTargetRequest(view, requestJob)
        request = newRequest
        return newRequest
    }

    fun setDelegate(targetDelegate: ViewTargetRequestDelegate?) {
        val delegate = delegate
        delegate?.b()
        this.delegate = targetDelegate
    }

    override fun onViewAttachedToWindow(v: View) {
        val delegate = delegate ?: return
        attached = true
        delegate.c()
    }

    override fun onViewDetachedFromWindow(v: View) {
        val delegate = delegate
        if (delegate != null) delegate.b()
    }
}
