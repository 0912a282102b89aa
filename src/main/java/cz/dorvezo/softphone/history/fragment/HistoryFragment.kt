package cz.dorvezo.softphone.history.fragment

import cz.dorvezo.softphone.app.HomeFragment

/** The call history tab. */
abstract class BaseHistoryFragment : HomeFragment()

/** Call history from the app's event history. */
class HistoryFragment : BaseHistoryFragment()

/** Call history from the Broadsoft server's call logs. */
class BroadsoftHistoryFragment : BaseHistoryFragment()
