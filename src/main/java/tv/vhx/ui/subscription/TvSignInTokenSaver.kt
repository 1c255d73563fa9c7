/*
 * RxJava consumer that stores each OAuth token it receives in the application preferences as the
 * private token.
 */
package tv.vhx.ui.subscription

import io.reactivex.functions.Consumer
import tv.vhx.VHXApplication
import tv.vhx.api.models.authentication.OAuthToken

/**
 * Persists the OAuth token into the [VHXApplication.preferences].
 */
object TvSignInTokenSaver : Consumer<OAuthToken> {
    override fun accept(token: OAuthToken) {
        VHXApplication.preferences.privateOAuthToken = token
    }
}
