/*
 * Inflates custom_web_tab_dialog with no parent and exposes its root and the web view container.
 */
package cz.dorvezo.gui.softphone.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cz.dorvezo.gui.softphone.R

/** Views of the custom_web_tab_dialog layout. */
class CustomWebTabDialogBinding private constructor(val root: RelativeLayout) {
    /**
     * The layout must contain this id. The view is looked up once, when the binding is made.
     */
    val webViewContainer: FrameLayout = root.findViewById(R.id.web_view_container)

    companion object {
        // The cast in inflate requires the layout's top view to be a RelativeLayout.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            CustomWebTabDialogBinding(inflater.inflate(R.layout.custom_web_tab_dialog, null, false) as RelativeLayout)
    }
}
