/*
 * Shows each popup window a web page opens as a dialog holding a new WebView, and tears those
 * dialogs down again. onShowCustomTab builds the WebView and its dialog, records the pair in
 * customTabs, and hands the WebView back through the message before showing the dialog. Dismissing
 * a dialog, calling onHideCustomTab, or the activity's destruction all end in onHideCustomTab,
 * which drops the map entry, dismisses the dialog and destroys the WebView.
 */
package cz.dorvezo.softphone.browser

import android.app.Dialog
import android.content.DialogInterface
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.databinding.CustomWebTabDialogBinding
import java.util.function.Supplier

class WebViewCustomTabHandler(private val activity: FragmentActivity) :
    ChromeClientHandler.CustomTabCallback, DefaultLifecycleObserver {

    /**
     * Open dialogs keyed by the WebView they contain, so a WebView passed to onHideCustomTab can
     * find its dialog.
     */
    private val customTabs = mutableMapOf<WebView, DialogInterface>()

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onShowCustomTab(
        viewFactory: Supplier<WebView>,
        dialog: Boolean,
        resultMsg: Message
    ): Boolean {
        val webView = viewFactory.get()
        // The entry is stored before the dialog is shown, so a dismissal at any later point finds
        // it.
        val tabDialog = createDialog(webView).also {
            customTabs[webView] = it
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = webView
        resultMsg.sendToTarget()
        tabDialog.show()
        // Let the embedded WebView take focus and bring up the soft keyboard
        tabDialog.window?.apply {
            clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        return true
    }

    /**
     * The map entry is removed before dismissing, so when the dismiss listener calls back in, it
     * finds no entry and does not dismiss again.
     */
    override fun onHideCustomTab(view: WebView) {
        customTabs.remove(view)?.dismiss()
        view.destroy()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The keys are copied first because onHideCustomTab removes entries while the loop runs.
        customTabs.keys.toList().forEach(::onHideCustomTab)
    }

    private fun createDialog(view: WebView): Dialog {
        val binding = CustomWebTabDialogBinding.inflate(LayoutInflater.from(activity))
        binding.webViewContainer.apply {
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (AndroidUtil.getScreenHeight() * 0.6).toInt()
            )
            addView(view)
        }
        return AlertDialog.Builder(activity)
            .setView(binding.root)
            .create()
            .apply {
                onBackPressed {
                    when {
                        // Back steps through the page history while there is any; returning false
                        // leaves the key to the dialog's own handling.
                        view.canGoBack() -> {
                            view.goBack()
                            true
                        }
                        else -> false
                    }
                }
                setOnDismissListener {
                    onHideCustomTab(view)
                }
            }
    }

    private fun Dialog.onBackPressed(action: () -> Boolean) {
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                action()
            } else {
                false
            }
        }
    }
}
