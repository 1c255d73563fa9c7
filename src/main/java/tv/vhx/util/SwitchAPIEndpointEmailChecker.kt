package tv.vhx.util

/** Maps the e-mail-like texts that switch the product API's server (typed into the search box) to its base URL. */
object SwitchAPIEndpointEmailChecker {
    const val PRODUCTION_URL = "https://api.player.example/"
    const val QA_URL = "https://api.qa.player.example/"

    private val endpoints = mapOf(
            "api.qa@player.example" to QA_URL,
            "api.production@player.example" to PRODUCTION_URL
    )

    /** The base URL the text asks for, or null when it is an ordinary query. */
    fun check(text: String): String? = endpoints[text.trim().lowercase()]
}
