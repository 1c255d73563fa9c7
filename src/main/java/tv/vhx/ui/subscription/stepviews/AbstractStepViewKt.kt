package tv.vhx.ui.subscription.stepviews
