// Stand-in for org.jetbrains.anko.coroutines.experimental (Ref, asReference) of the anko-coroutines
// library, which no registry here serves.
package org.jetbrains.anko.coroutines.experimental

import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

/**
 * A weak reference for coroutines: invoking it yields the referent, or cancels the coroutine with
 * a CancellationException once the referent is gone.
 */
class Ref<out T : Any> internal constructor(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException("the referent is gone")
}

fun <T : Any> T.asReference(): Ref<T> = Ref(this)
