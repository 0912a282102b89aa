/*
 * Builds the home screen in code: a row with one button for each tab the registered
 * TabRegistrarService allows, and a container below it for the shown tab's fragment. The first
 * allowed tab is shown on a fresh start. An age verification dialog is attached when the age
 * signals service asks for one.
 */
package cz.dorvezo.softphone.app

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.softphone.ageverification.AgeVerificationDialog
import cz.dorvezo.startup.Embryo

/**
 * The home screen: a button a tab above the shown tab's fragment.
 */
class HomeActivity : AppCompatActivity() {
    private val registrar get() = Embryo.getService(TabRegistrarService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabs = Tab.values().filter { registrar.shouldShowTab(this, it) }
        val bar = LinearLayout(this)
        tabs.forEach { tab -> bar.addView(Button(this).apply { text = tab.name; setOnClickListener { showTab(tab) } }) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(FrameLayout(context).apply { id = android.R.id.tabcontent }, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        })
        // This is skipped on recreation, because the fragment manager restores the fragment in
        // tabcontent by itself.
        if (savedInstanceState == null) tabs.firstOrNull()?.let(::showTab)
        if (Embryo.getService(AgeSignalsService::class.java).shouldVerifyAgeSignals()) AgeVerificationDialog(this)
    }

    fun showTab(tab: Tab) {
        // commitNow replaces the fragment at once instead of scheduling the change.
        supportFragmentManager.beginTransaction().replace(android.R.id.tabcontent, registrar.getFragment(tab)).commitNow()
    }
}
