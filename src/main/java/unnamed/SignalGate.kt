package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class SignalGate : Gate {
    var closed = false
    var waiter: CancellableContinuation<Unit>? = null

    // Suspends until resumed; afterwards wakes the coroutine that was waiting before this one
    suspend fun await() {
        // Once closed, await returns at once without suspending.
        if (closed) {
            return
        }
        // Only the newest caller is kept in waiter. The one it replaces is resumed only after this
        // call resumes or is cancelled, and only if it was not resumed or cancelled already.
        val previous = waiter
        try {
            suspendCancellableCoroutine<Unit> {
                waiter = it
            }
        } finally {
            if (previous?.isActive == true) previous.resume(Unit)
        }
    }
}
