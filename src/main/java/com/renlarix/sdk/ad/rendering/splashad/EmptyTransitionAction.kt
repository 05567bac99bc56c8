/*
 * No-op transition callback; invoking it does nothing.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object EmptyTransitionAction : () -> Unit {
    override fun invoke() {}
}
