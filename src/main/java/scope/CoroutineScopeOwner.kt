package scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** One job for every owner's coroutines: lives as long as the app; a failing child doesn't cancel the others. */
private val ownerJob = SupervisorJob()

/**
 * Makes the implementing class a CoroutineScope on the main thread, so it can `launch` its work
 * (choosing another dispatcher per call where needed).
 */
@JvmDefaultWithCompatibility
interface CoroutineScopeOwner : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = ownerJob + Dispatchers.Main
}
