/*
 * Generic base for paged meeting lists. It holds the items, formats dates according to the
 * device's 12/24-hour setting, and creates a progress row for the loading view type. Subclasses
 * create and bind item holders. refreshData replaces the contents, and the listener reports
 * whether another page exists.
 */
package cz.dorvezo.cloudsoftphone.chime.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.cloudsoftphone.databinding.ChimeItemProgressBinding
import java.text.SimpleDateFormat
import java.util.Locale

abstract class ChimeBaseMeetingAdapter<T>(
    private val context: Context,
    private val listener: Listener,
    dateFormat: String = "dd MMM - %s"
) : ChimeBaseAdapter<ChimeBaseMeetingViewHolder>() {

    protected val items: MutableList<T> = mutableListOf()
    /**
     * The time pattern is substituted into %s. The default becomes "dd MMM - HH:mm" in 24-hour
     * mode or "dd MMM - hh:mm a" otherwise. It is fixed when the adapter is built.
     */
    protected val dateTimeFormat = SimpleDateFormat(
        String.format(dateFormat, if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"),
        Locale.getDefault()
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChimeBaseMeetingViewHolder {
        // VIEW_TYPE_LOADING gets the progress holder. Every other view type is created by the
        // subclass.
        return if (viewType == VIEW_TYPE_LOADING) {
            createLoadingViewHolder(parent)
        } else {
            createItemViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: ChimeBaseMeetingViewHolder, position: Int) {
        // Progress rows have no data to bind.
        if (holder !is ProgressViewHolder) {
            bindItemViewHolder(holder, position)
        }
    }

    /**
     * Refresh data.
     *
     * @param items
     */
    fun refreshData(items: Collection<T>) {
        // Copies the given items into this list, so later changes to the caller's collection do
        // not affect the adapter.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getSize(): Int {
        return items.size
    }

    fun clearData() {
        // No notifyDataSetChanged is sent here, so the view is not redrawn by this call alone.
        items.clear()
    }

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ChimeBaseMeetingViewHolder

    abstract fun bindItemViewHolder(holder: ChimeBaseMeetingViewHolder, position: Int)

    private fun createLoadingViewHolder(parent: ViewGroup): ProgressViewHolder {
        return ProgressViewHolder(ChimeItemProgressBinding.inflate(
            LayoutInflater.from(context), parent, false))
    }

    override fun itemViewCondition(position: Int): Boolean {
        // True for positions at or past the item count; for example, with 5 items, position 5
        // satisfies it.
        return position >= getSize()
    }

    override fun isNextPageAvailable(): Boolean {
        // Delegated entirely to the listener.
        return listener.isNextPageAvailable()
    }

    interface Listener : ChimeBaseAdapter.Listener {

        fun onJoinMeetingClicked(meetingId: Long)
    }

    companion object {
        const val VIEW_TYPE_LOADING = 0
        const val VIEW_TYPE_COMMON_ITEM = 1
    }
}
