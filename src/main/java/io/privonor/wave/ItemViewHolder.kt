/*
 * A RecyclerView holder base that keeps the bound list item until clearItem sets it back to null.
 */
package io.privonor.wave

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal abstract class ItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    private var item: ListItem? = null

    fun bindItem(item: ListItem) {
        this.item = item
    }

    fun clearItem() {
        item = null
    }

    fun getItem(): ListItem? {
        return item
    }
}
