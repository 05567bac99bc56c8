/*
 * Shows the controller's web view, then removes the optional image view from its parent. It runs
 * either as a no-argument function value or by a direct call. Any exception in either step is
 * caught and logged instead of being thrown.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

class ShowWebViewAndRemoveImage(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : () -> Unit {

    override operator fun invoke() {
        showWebViewAndRemoveImage()
    }

    fun showWebViewAndRemoveImage() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // If setting visibility throws, the image removal below is skipped and the image stays
            // attached. Null images and images without a ViewGroup parent are left alone by the
            // safe casts.
            controller.webView.visibility = View.VISIBLE
            (imageView?.parent as? ViewGroup)?.removeView(imageView)
        } catch (e: Throwable) {
            // Failures are logged or ignored, depending on the strategy
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore ->
                    StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> {}
            }
        }
    }
}
