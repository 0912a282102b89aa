package cz.dorvezo.softphone.call.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

/**
 * Rows of an icon and a text; the row at activePosition is checked.
 */
open class CallActionItemAdapter(
    context: Context?,
    private val items: List<SpannableString>,
    private var activePosition: Int
) : BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int): SpannableString = items[position]

    override fun getItemId(position: Int) = position.toLong()

    open fun getItemDrawable(position: Int): Drawable? = null

    fun setActivePosition(position: Int) {
        activePosition = position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        ((convertView as? CheckedTextView) ?: CheckedTextView(parent.context)).apply {
            text = getItem(position)
            setCompoundDrawablesWithIntrinsicBounds(getItemDrawable(position), null, null, null)
            setCheckMarkDrawable(android.R.drawable.btn_radio)
            isChecked = position == activePosition
        }
}
