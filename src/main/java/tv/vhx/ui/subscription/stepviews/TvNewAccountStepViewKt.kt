package tv.vhx.ui.subscription.stepviews

/**
 * Declares no members, constructor parameters or supertype.
 */
class TvNewAccountStepViewKt
