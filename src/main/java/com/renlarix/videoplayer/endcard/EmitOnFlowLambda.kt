package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

/**
 * Collects [flow] on the given [scheduler] and forwards its values to the collector.
 */
class EmitOnFlowLambda(
    internal val flow: Flow<String?>,
    internal val scheduler: Schedulers
) : (FlowCollector<String?>) -> Unit {
    override fun invoke(collector: FlowCollector<String?>) {
        // Passes this lambda so the task can read flow and scheduler; the collector goes along as
        // given.
        runOnScheduler(scheduler, EmitOnFlowTask(this, collector))
    }
}
