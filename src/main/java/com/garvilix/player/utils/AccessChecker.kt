package com.garvilix.player.utils

import com.garvilix.player.account.AccountManager
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.model.DetailItem

/** Whether the user may play an item: locked when not subscribed and the item is premium or not yet released. */
class AccessChecker {
    fun isLocked(item: DetailItem) = !AccountManager.isSubscribed() &&
        (item[ContentKeys.premium].toBoolean() || DateUtils.toMillis(item[ContentKeys.releaseDate]) > System.currentTimeMillis())

    fun requiresSubscription(item: DetailItem) = isLocked(item)

    fun hasAccess(item: DetailItem) = !isLocked(item)

    fun canAccess(item: DetailItem) = hasAccess(item)
}
