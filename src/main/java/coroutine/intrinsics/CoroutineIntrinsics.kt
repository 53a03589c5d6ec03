/*
 * Creates an unstarted continuation for a suspending lambda with receiver, and fetches a
 * continuation's intercepted form; the suppression lets it reach Kotlin's internal coroutine
 * classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val complete = probeCoroutineCreated(completion)
    // A compiled suspend lambda extends BaseContinuationImpl and builds its own state machine
    // through create; any other block gets a hand-written wrapper.
    return if (this is BaseContinuationImpl)
        create(receiver, complete)
    else {
        val context = complete.context
        // RestrictedContinuationImpl requires an empty context, so a non-empty context needs the
        // ContinuationImpl-based wrapper.
        if (context === EmptyCoroutineContext)
            ReceiverCoroutine(complete, this, receiver)
        else
            ReceiverContextCoroutine(complete, context, this, receiver)
    }
}

/**
 * Only ContinuationImpl can hold an interceptor; any other continuation comes back unchanged.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
