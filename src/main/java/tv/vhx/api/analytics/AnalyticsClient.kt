/*
 * Logs screen views and events under one tag. The message is written only when the stored
 * enableAnalytics setting is on. The preferences are read again for each message, so a changed
 * setting applies from the next event. onView only records currentView and sends nothing.
 * Exceptions are logged whatever the setting.
 */
package tv.vhx.api.analytics

import android.util.Log
import tv.vhx.VHXApplication

/** Screen views and events; they go to the log (when the user allows analytics). */
object AnalyticsClient {
    enum class View { HOME, SEARCH, BROWSE, USER_LISTS, SETTINGS, COLLECTION, CHECKOUT }
    enum class Event {
        SIGN_IN, SIGN_UP, AUTHENTICATION, SIGN_UP_STARTED, PURCHASE_STARTED, WELCOME_SIGN_UP, WELCOME_BROWSE, WELCOME_SIGN_IN,
        SUBSCRIBE_TAPPED, SUBSCRIBE_TAPPED_GOOGLE_PLAY, COMMUNICATIONS_CONFIRMATION_VIEW, COMMUNICATIONS_CONFIRMATION_OPT_OUT
    }

    private const val TAG = "Analytics"

    var currentView: View? = null
        private set

    fun onView(view: View) {
        currentView = view
    }

    fun sendViewEvent(view: View) = log("view ${view.name}")

    /**
     * Null arguments are left out. For example, (SIGN_IN, "x", null) gives "event SIGN_IN x", and
     * both given gives "event SIGN_IN x p".
     */
    fun sendEvent(eventType: Event, value: String? = null, productId: String? = null) =
            log("event ${eventType.name}" + listOfNotNull(value, productId).joinToString("") { " $it" })

    fun logException(throwable: Throwable) {
        Log.e(TAG, "exception", throwable)
    }

    private fun log(message: String) {
        if (VHXApplication.preferences.enableAnalytics) Log.i(TAG, message)
    }
}
