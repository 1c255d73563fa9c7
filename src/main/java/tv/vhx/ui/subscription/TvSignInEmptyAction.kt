package tv.vhx.ui.subscription

/**
 * Doesn't execute any action.
 */
object TvSignInEmptyAction : () -> Unit {
    /**
     * For callers that require a callback but need no action.
     */
    override fun invoke() {}
}
