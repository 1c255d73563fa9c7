package tv.vhx.api.models.authentication

/** An OAuth token granted to the user (snake_case JSON). */
data class OAuthToken(val accessToken: String? = null)
