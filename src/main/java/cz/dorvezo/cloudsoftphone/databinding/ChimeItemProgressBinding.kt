/*
 * Inflates the chime_item_progress layout and keeps its root view. The private constructor makes
 * inflate the only way to build a binding.
 */
package cz.dorvezo.cloudsoftphone.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.cloudsoftphone.R

/** Views of the chime_item_progress layout. */
class ChimeItemProgressBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChimeItemProgressBinding(inflater.inflate(R.layout.chime_item_progress, parent, attachToParent))
    }
}
