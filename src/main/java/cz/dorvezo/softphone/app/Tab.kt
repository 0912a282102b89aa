package cz.dorvezo.softphone.app

import android.content.Context
import androidx.fragment.app.Fragment
import cz.dorvezo.softphone.history.fragment.BaseHistoryFragment
import cz.dorvezo.softphone.history.fragment.HistoryFragment
import cz.dorvezo.startup.ApplicationServices

/** The home screen's tabs, in the order they show. */
enum class Tab { HISTORY, BROWSER, LINKUP_MESSAGING, CONFERENCING }

/** A fragment that fills a home tab. */
open class HomeFragment : Fragment()

interface TabRegistrarService {
    fun shouldShowTab(context: Context, tab: Tab): Boolean

    fun getFragment(tab: Tab): HomeFragment
}

/**
 * Serves the base tabs: the call history.
 */
open class TabRegistrarServiceImpl : ApplicationServices.ServiceImpl(), TabRegistrarService {
    override fun shouldShowTab(context: Context, tab: Tab) = shouldShowTabInternal(context, tab)

    protected open fun shouldShowTabInternal(context: Context, tab: Tab) = tab == Tab.HISTORY

    override fun getFragment(tab: Tab): HomeFragment = when (tab) {
        Tab.HISTORY -> getHistoryFragment()
        else -> throw IllegalArgumentException("No fragment for tab $tab")
    }

    open fun getHistoryFragment(): BaseHistoryFragment = HistoryFragment()
}
