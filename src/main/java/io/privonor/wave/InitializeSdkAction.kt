/*
 * When invoked, passes any listener to SdkBootstrap.notifyInit first. It then builds an
 * InitRequest from the fourteen SdkSettings values and starts it with the given source and force
 * flag, either of which may be null.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorInitializationListener

internal class InitializeSdkAction(
    private val listener: PrivonorInitializationListener?,
    private val source: String?,
    private val force: Boolean?,
) : () -> Unit {
    override fun invoke() {
        listener?.let { SdkBootstrap.notifyInit(it) }

        SdkSettings.run {
            InitRequest(
                setting1(),
                setting2(),
                setting3(),
                setting4(),
                setting5(),
                setting6(),
                setting7(),
                setting8(),
                setting9(),
                setting10(),
                setting11(),
                setting12(),
                setting13(),
                setting14(),
            )
        }.start(source, force)
    }
}
