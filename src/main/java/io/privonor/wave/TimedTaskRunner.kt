package io.privonor.wave

import io.privonor.wave.threading.uiExecutor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Drives tasks from a virtual clock that advances 50 ms per tick on the UI thread. Time does not
 * advance while paused, so delays count running time only.
 */
class TimedTaskRunner {
    private sealed class Task(
        val start: Long,
        val delay: Long,
    ) {
        abstract fun execute(now: Long)

        class BlockTask(
            private val block: () -> Unit,
            start: Long,
            delay: Long,
        ) : Task(start, delay) {
            // The task stays in the list and is due on every later tick, so this flag is what
            // limits it to one run.
            private var executed = false

            override fun execute(now: Long) {
                if (executed) return
                executed = true
                block.invoke()
            }
        }

        class TimedBlockTask(
            private val block: (progress: Long) -> Unit,
            start: Long,
            delay: Long,
        ) : Task(start, delay) {
            override fun execute(now: Long) {
                // Progress includes the delay. For example, with start 100 and delay 200, the
                // first call comes at now 300 with progress 200.
                block.invoke(now - start)
            }
        }
    }

    private lateinit var scheduler: ScheduledThreadPoolExecutor

    // task registry
    private val tasks = mutableListOf<Task>()

    // control
    private var paused: Boolean = true
    private var running: Boolean = false
    /**
     * Starts paused, so schedule() may start the scheduler, but ticks do nothing until resume().
     */
    private val runnable: Boolean get() = !paused && running

    // clock: absolute time tracking
    private var now: Long = 0L

    private fun startIfNeeded() {
        if (running) return
        // With no tasks, no scheduler is created, and resume() on an empty list waits for the next
        // schedule call.
        if (tasks.isEmpty()) return

        val executor =
            ScheduledThreadPoolExecutor(1).apply {
                // After shutdown() in stop(), pending ticks are dropped instead of firing once
                // more.
                executeExistingDelayedTasksAfterShutdownPolicy = false
                continueExistingPeriodicTasksAfterShutdownPolicy = false
            }
        // A fresh executor is built on every start because stop() shuts the previous one down for
        // good.
        scheduler = executor
        executor.scheduleWithFixedDelay(
            {
                tick()
            },
            50L,
            50L,
            TimeUnit.MILLISECONDS,
        )
        running = true
    }

    fun stop() {
        if (!running) return
        scheduler.shutdown()
        running = false
    }

    fun resume() {
        if (!paused) return
        paused = false
        startIfNeeded()
    }

    fun pause() {
        if (paused) return
        paused = true
        // stop the scheduler; resume() starts a new one
        stop()
    }

    fun clearTasks() {
        tasks.clear()
        stop()
    }

    /**
     * Schedule a block to run after [delay] ms, relative to now.
     * It will execute **exactly once**, on the first tick at or after (creationTime + delay).
     */
    fun schedule(delay: Long, block: () -> Unit) {
        tasks += Task.BlockTask(block, now, delay)
        startIfNeeded()
    }

    /**
     * Schedule a block with progress callback.
     * Executes on every tick once [delay] ms have passed since scheduling.
     * The block receives the elapsed time since scheduling as its first argument.
     *
     * @param delay Delay in ms relative to now before the first run.
     * @param block Function that will be executed with the elapsed time in ms.
     */
    fun scheduleTimed(
        delay: Long = 0,
        block: (progress: Long) -> Unit,
    ) {
        tasks += Task.TimedBlockTask(block, now, delay)
        startIfNeeded()
    }

    /** Kick the clock on the UI thread: +50 ms each tick, then dispatch due tasks. */
    private fun tick() {
        uiExecutor {
            // This is checked on the UI thread because a tick posted before pause() or stop() can
            // still arrive after it.
            if (!runnable) return@uiExecutor
            now += 50L
            dispatchDueTasks()
        }
    }

    /** Execute all tasks whose due time <= now on the UI thread. */
    private fun dispatchDueTasks() {
        // Iterates over a copy so that tasks added while dispatching do not disturb the loop.
        tasks.toList().forEach { task ->
            if (task.start + task.delay <= now) {
                uiExecutor { task.execute(now) }
            }
        }
    }

    companion object
}
