/*
 * Subclasses declare lazy dependencies through future, which records each Lazy;
 * resolveDependencies then forces them all on a background task and waits for it.
 */
package com.bugsnag.android.internal.dag

import com.bugsnag.android.internal.BackgroundTaskService
import com.bugsnag.android.internal.TaskType

abstract class DependencyModule {

    private val properties = mutableListOf<Lazy<*>>()

    fun <T> future(initializer: () -> T): Lazy<T> {
        return lazy { initializer() }.also {
            properties.add(it)
        }
    }

    fun resolveDependencies(bgTaskService: BackgroundTaskService, taskType: TaskType) {
        // Failures are discarded, and any value not yet built is built on first access.
        kotlin.runCatching {
            bgTaskService.submitTask(
                taskType,
                { properties.forEach { it.value } }
            ).get()
        }
    }
}
