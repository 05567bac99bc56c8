/*
 * When invoked, posts the listener's initialization-completed callback to the UI executor instead
 * of calling it directly.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorInitializationListener
import io.privonor.wave.threading.uiExecutor

private class NotifyInitOnUi(
    private val listener: PrivonorInitializationListener,
) : () -> Unit {
    override fun invoke() {
        uiExecutor {
            listener.onInitializationCompleted()
        }
    }
}
