package tv.vhx.api.subscription

import android.os.Handler
import android.os.Looper
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser

/**
 * Asks the status URL every few seconds whether the user opened the magic link; once a token comes, stores it
 * and calls back true. Runs on the main looper until it succeeds or is cancelled.
 */
class AuthenticationStatusThread(private val manager: SubscriptionManager, private val user: SubscriptionUser,
                                 private val statusURI: String, private val callback: (Boolean) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var cancelled = false

    private val check: Runnable = Runnable {
        manager.checkAuthenticationStatus(user, statusURI) {
            if (cancelled) return@checkAuthenticationStatus
            val token = (it as? SubscriptionClient.RequestResult.Success)?.value
            if (token != null) {
                VHXApplication.preferences.privateOAuthToken = token
                callback(true)
            } else {
                handler.postDelayed(check, INTERVAL)
            }
        }
    }

    fun start() {
        handler.postDelayed(check, INTERVAL)
    }

    fun cancel(onCancelled: () -> Unit) {
        cancelled = true
        handler.removeCallbacks(check)
        onCancelled()
    }

    companion object {
        const val INTERVAL = 3000L
    }
}
