package cz.dorvezo.softphone.call.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import cz.dorvezo.softphone.call.adapter.CallActionItemAdapter

/**
 * A dialog listing actions of a call, one row each.
 */
abstract class CallActionDialogFragment : DialogFragment(), AdapterView.OnItemClickListener {
    abstract fun getAdapter(): CallActionItemAdapter

    abstract fun getViewBgColor(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ListView(inflater.context).apply {
            adapter = this@CallActionDialogFragment.getAdapter()
            onItemClickListener = this@CallActionDialogFragment
            setBackgroundColor(getViewBgColor())
        }
}
