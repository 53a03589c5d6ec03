/*
 * Builds a Handler on the main looper whose messages are asynchronous where the platform allows,
 * and exposes it as a coroutine dispatcher. createMainHandler calls the public static factory on
 * API 28 and above, reaches a three-argument constructor by reflection below that, and otherwise
 * falls back to a plain Handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {
    /**
     * Runs once when the object is first touched; any exception, including reflection failures, is
     * swallowed and leaves this null, so callers must handle a missing dispatcher.
     */
    val mainHandler: HandlerDispatcher? = runCatching {
        createMainHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }.getOrNull()

    fun createMainHandler(looper: Looper, async: Boolean): Handler {
        if (!async) return Handler(looper)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            // createAsync is static, so invoke takes a null receiver.
            return method.invoke(null, looper) as Handler
        }
        // Before API 28, use the hidden async constructor when it exists
        val constructor: Constructor<Handler> = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        return constructor.newInstance(looper, null as Handler.Callback?, true)
    }

    @Volatile
    private var choreographer: Choreographer? = null

}
