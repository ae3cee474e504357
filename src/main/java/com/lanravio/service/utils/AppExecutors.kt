/*
 * Hands tasks to a shared background pool or posts them to the main thread.
 */
package com.lanravio.service.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * One background pool and the main thread's handler.
 */
object AppExecutors {
    /**
     * A cached pool starts threads as needed and reuses idle ones.
     */
    private val background = Executors.newCachedThreadPool()
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    private val main = Handler(Looper.getMainLooper())

    fun runInBackground(task: Runnable) {
        background.execute(task)
    }

    fun runOnMain(task: Runnable) {
        main.post(task)
    }

    fun runDelayed(task: Runnable, delayMillis: Long) {
        main.postDelayed(task, delayMillis)
    }
}
