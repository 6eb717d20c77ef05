package brariria.calculator.photo.vault.modules.drive

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

// blocks until the task completes; null if it failed
fun <T> Task<T>.awaitResult(): T? = try {
    Tasks.await(this)
} catch (e: Exception) {
    null
}
