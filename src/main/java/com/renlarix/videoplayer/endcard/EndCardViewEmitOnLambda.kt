/*
 * Runs as a flow body: when invoked with a collector, it schedules an EndCardViewEmitOnTask on the
 * given scheduler.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector
import kotlin.jvm.internal.Lambda

/**
 * Flow body that hands collection of [transformOnThread] over to [scheduler].
 */
class EndCardViewEmitOnLambda(
    internal val transformOnThread: Flow<String>,
    internal val scheduler: Schedulers,
) : Lambda<Unit>(1), (FlowCollector<String>) -> Unit {
    override fun invoke(collector: FlowCollector<String>) {
        // The task receives this lambda, which holds the source flow and scheduler, together with
        // the downstream collector.
        runOnScheduler(scheduler, EndCardViewEmitOnTask(this, collector))
    }
}
