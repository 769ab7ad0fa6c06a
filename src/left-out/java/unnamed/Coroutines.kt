/*
 * Exposes async, launch, invoke, runBlocking and withContext as extension or top-level functions
 * whose bodies pass their receiver and arguments unchanged to ScopeBuilders or BlockingBuilders.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

// Public coroutine builder entry points; each forwards to its implementation.

fun <T> CoroutineScope.async(context: CoroutineContext, start: CoroutineStart, block: suspend CoroutineScope.() -> T): Deferred<T> =
    ScopeBuilders.async(this, context, start, block)

suspend fun <T> CoroutineDispatcher.invoke(block: suspend CoroutineScope.() -> T): T = ScopeBuilders.invoke(this, block)

fun CoroutineScope.launch(context: CoroutineContext, start: CoroutineStart, block: suspend CoroutineScope.() -> Unit): Job =
    ScopeBuilders.launch(this, context, start, block)

@Throws(InterruptedException::class)
fun <T> runBlocking(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = BlockingBuilders.runBlocking(context, block)

suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = ScopeBuilders.withContext(context, block)
