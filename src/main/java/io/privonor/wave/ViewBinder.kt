/*
 * Binds a view through LayoutBinding and returns the result as a ViewBinding.
 */
package io.privonor.wave

import android.view.View
import androidx.viewbinding.ViewBinding

private object ViewBinder : (View) -> ViewBinding {
    override fun invoke(view: View): ViewBinding {
        return LayoutBinding.bind(view)
    }
}
