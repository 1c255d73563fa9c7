package tv.vhx.api.models.subscription

/** A sign-in request: no password asks for a magic link by e-mail. */
data class SubscriptionAuthentication(val email: String, val password: String?, val clientId: String, val clientSecret: String)
