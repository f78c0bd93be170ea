/*
 * A lifecycle owner that is moved by hand, used to give one registration its own lifecycle.
 * runWhileStarted moves it to CREATED and lets the block move it to RESUMED through the passed
 * callback. It then ends at DESTROYED, even after failure or cancellation.
 */
package ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class LifecycleRegistryOwner : LifecycleOwner {

    private val mRegistry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        mRegistry.setCurrentState(Lifecycle.State.INITIALIZED)
    }

    override fun getLifecycle(): Lifecycle {
        return mRegistry
    }

    fun markCreated() = mRegistry.setCurrentState(Lifecycle.State.CREATED)

    fun markDestroyed() = mRegistry.setCurrentState(Lifecycle.State.DESTROYED)

    /**
     * Steps through STARTED to RESUMED, so observers receive both events.
     */
    fun markStarted() {
        mRegistry.setCurrentState(Lifecycle.State.STARTED)
        mRegistry.setCurrentState(Lifecycle.State.RESUMED)
    }

    /**
     * 比较方便的用于协程进行 Activity Result 的嵌套栈回调
     */
    suspend fun <T> runWhileStarted(block: suspend LifecycleRegistryOwner.(() -> Unit) -> T): T = try {
        markCreated()
        this.block(this::markStarted)
    } finally {
        withContext(NonCancellable) { markDestroyed() }
    }

}
