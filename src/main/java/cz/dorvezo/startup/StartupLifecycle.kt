package cz.dorvezo.startup

import android.content.ComponentName
import cz.dorvezo.ali.Log
import cz.dorvezo.libsoftphone.Instance

object StartupLifecycle {
    enum class State { Created, Ready }

    /**
     * Moves the app up its start states; reaching Ready starts the SDK and hands its services to
     * every application service.
     */
    class Handler(private val services: ApplicationServices) {
        var state = State.Created
            private set

        init {
            // A new start begins with no SDK running.
            Instance.stop()
        }

        fun tryLifecycleUpgrade(target: State, caller: ComponentName) {
            if (target <= state) return
            LOG.info("Upgrading to %s for %s", target, caller.className)
            val sdkServices = Instance.start(services.context)
            services.all().forEach { it.onSDKServicesStarted(sdkServices) }
            state = target
        }
    }

    private val LOG = Log(StartupLifecycle::class.java)
}
