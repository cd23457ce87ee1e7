// Stand-in for React Native's HeadlessJsTaskContext: one per React context; it numbers the tasks it
// starts, tells its listeners (the JavaScript side) and keeps them running until they are finished.
package com.facebook.react.jstasks

import com.facebook.react.bridge.ReactApplicationContext
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class HeadlessJsTaskContext private constructor() {
  interface Listener {
    fun onHeadlessJsTaskStart(taskId: Int, config: HeadlessJsTaskConfig)

    fun onHeadlessJsTaskFinish(taskId: Int)
  }

  private val listeners = CopyOnWriteArrayList<Listener>()
  private val running = mutableSetOf<Int>()
  private var lastTaskId = 0

  fun addTaskEventListener(listener: Listener) {
    listeners += listener
  }

  @Synchronized
  fun startTask(config: HeadlessJsTaskConfig): Int {
    val taskId = ++lastTaskId
    running += taskId
    listeners.forEach { it.onHeadlessJsTaskStart(taskId, config) }
    return taskId
  }

  @Synchronized
  fun isTaskRunning(taskId: Int): Boolean = taskId in running

  @Synchronized
  fun finishTask(taskId: Int) {
    check(running.remove(taskId)) { "Tried to finish non-existent task with id $taskId." }
    listeners.forEach { it.onHeadlessJsTaskFinish(taskId) }
  }

  companion object {
    private val instances = WeakHashMap<ReactApplicationContext, HeadlessJsTaskContext>()

    @JvmStatic
    @Synchronized
    fun getInstance(context: ReactApplicationContext): HeadlessJsTaskContext =
      instances.getOrPut(context) { HeadlessJsTaskContext() }
  }
}
