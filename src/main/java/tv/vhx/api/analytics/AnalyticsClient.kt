package tv.vhx.api.analytics

import android.util.Log
import tv.vhx.VHXApplication

/** Screen views and events; they go to the log (when the user allows analytics). */
object AnalyticsClient {
    enum class View { HOME, SEARCH, BROWSE, USER_LISTS, SETTINGS, COLLECTION, CHECKOUT }
    enum class Event { SIGN_IN, SIGN_UP }

    private const val TAG = "Analytics"

    var currentView: View? = null
        private set

    fun onView(view: View) {
        currentView = view
    }

    fun sendViewEvent(view: View) = log("view ${view.name}")

    fun sendEvent(eventType: Event, value: String? = null) = log("event ${eventType.name}" + (value?.let { " $it" } ?: ""))

    fun logException(throwable: Throwable) {
        Log.e(TAG, "exception", throwable)
    }

    private fun log(message: String) {
        if (VHXApplication.preferences.enableAnalytics) Log.i(TAG, message)
    }
}
