/*
 * Runs a suspending lambda with receiver as a two-step state machine under a non-empty context:
 * the first resume invokes the block, and the second delivers the block's result to completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

@Suppress("UNCHECKED_CAST")
internal class ReceiverContextCoroutine<P, T: Any?>(
    completion: Continuation<T>,
    context: CoroutineContext,
    private val block: suspend P.() -> T,
    private val receiver: P
): ContinuationImpl(completion as Continuation<Any?>, context) {
    /**
     * 0 means not started, 1 means the block is running, and 2 means finished; a third resume
     * raises an error.
     */
    private var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                state = 1
                // A failure passed to the first resume is thrown before the block ever runs.
                result.throwOnFailure()
                // The cast calls the compiled block directly with this continuation, returning its
                // value or COROUTINE_SUSPENDED for the base class to handle.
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
