package tv.vhx.ui.subscription.utils

import android.content.Context
import tv.vhx.R
import tv.vhx.inapp.Subscription
import tv.vhx.util.Branded

/** The plan's button title: monthly or annual. */
fun Subscription.formattedTitle(context: Context): String =
        context.getString(if (id == Branded.yearlySubscriptionId) R.string.subscription_confirm_annual else R.string.subscription_confirm_monthly)

/** The plan's price per period, as the store shows it. */
fun Subscription.formattedDescription(context: Context): String = context.getString(R.string.tv_subscription_account_description, price, formattedTitle(context))
