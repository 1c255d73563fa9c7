package tv.vhx.api.models.subscription

import tv.vhx.api.models.authentication.OAuthToken

/** A customer with the token the backend grants it. */
data class CustomerWithOAuth(val oAuthToken: OAuthToken? = null, val name: String? = null, val email: String? = null)
