/*
 * Same two-step state machine as ReceiverContextCoroutine, but built on
 * RestrictedContinuationImpl, so it is only chosen when the completion's context is
 * EmptyCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

@Suppress("UNCHECKED_CAST")
internal class ReceiverCoroutine<P, T: Any?>(
    completion: Continuation<T>,
    private val block: suspend P.() -> T,
    private val receiver: P
): RestrictedContinuationImpl(completion as Continuation<Any?>) {
    /**
     * Moves 0 to 1 when the block is invoked and 1 to 2 when its result comes back; any further
     * resume fails.
     */
    private var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                state = 1
                // An incoming failure aborts the start before the block is invoked.
                result.throwOnFailure()
                // Passing this as the continuation makes a suspended block resume here in state 1.
                return (block as Function2<P, Continuation<T>, Any?>).invoke(receiver, this)
            }
            1 -> {
                state = 2
                // We are back. Verify that we have the result and return it
                return result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
