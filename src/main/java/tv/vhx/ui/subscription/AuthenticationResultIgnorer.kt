/*
 * Completion function that accepts an authentication result and does nothing with it, for callers
 * that need a no-op.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager.AuthenticationResult
import tv.vhx.api.subscription.SubscriptionManager.Result

object AuthenticationResultIgnorer : (Result<AuthenticationResult?>) -> Unit {
    override fun invoke(result: Result<AuthenticationResult?>) {}
}
