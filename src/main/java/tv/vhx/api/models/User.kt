package tv.vhx.api.models

/** The signed-in user as the backend knows it. */
data class User(val email: String)
