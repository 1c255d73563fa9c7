package tv.vhx.api.models.subscription

import com.google.gson.Gson
import tv.vhx.extension.isEmail

/** The account a subscription flow signs in or creates. */
data class SubscriptionUser(val userName: String? = null, val email: String, val password: String? = null, val marketingOptIn: Boolean = false) {
    /** Calls back with this user when its e-mail is one. */
    fun isValid(callback: (SubscriptionUser) -> Unit) {
        if (email.isEmail()) callback(this)
    }

    fun toJsonFormat(): String? = Gson().toJson(this)
}
