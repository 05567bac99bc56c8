/*
 * Transition callback that shows the controller's web view, then removes the image view from its
 * parent when the image view is non-null and its parent is a ViewGroup. Any throwable is logged
 * and swallowed instead of reaching the caller.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

internal class HideImageAfterTransition(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : () -> Unit {

    override fun invoke() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // Reveals the web view first, so a failed image removal still leaves it visible.
            controller.webView.visibility = View.VISIBLE
            (imageView?.parent as? ViewGroup)?.removeView(imageView)
        } catch (e: Throwable) {
            // The strategy is fixed to LogAndIgnore, so only the logging branch runs.
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException(
                    "[Automatically caught]",
                    e
                )
                ExceptionHandlingStrategy.Ignore -> Unit
                else -> throw NotImplementedError()
            }
        }
    }
}
