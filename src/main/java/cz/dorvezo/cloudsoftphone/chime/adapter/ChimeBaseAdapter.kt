package cz.dorvezo.cloudsoftphone.chime.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.cloudsoftphone.databinding.ChimeItemProgressBinding

/**
 * Shows the items and, while a next page is available, one loading row after them.
 */
abstract class ChimeBaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun getSize(): Int

    /** Whether the row at position is the loading row. */
    abstract fun itemViewCondition(position: Int): Boolean

    abstract fun isNextPageAvailable(): Boolean

    override fun getItemCount() = getSize() + if (isNextPageAvailable()) 1 else 0

    // 0 is the loading row's view type.
    override fun getItemViewType(position: Int) = if (itemViewCondition(position)) 0 else 1

    interface Listener {
        fun isNextPageAvailable(): Boolean
    }
}

open class ChimeBaseMeetingViewHolder(view: View) : RecyclerView.ViewHolder(view)

class ProgressViewHolder(binding: ChimeItemProgressBinding) : ChimeBaseMeetingViewHolder(binding.root)
