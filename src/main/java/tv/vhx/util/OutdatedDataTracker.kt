package tv.vhx.util

import java.util.concurrent.ConcurrentHashMap

/** Tells its provider which of its items are outdated (their data changed since they were loaded). */
class OutdatedDataTracker<T>(private val provider: Provider<T>) {

    interface Provider<T> {
        fun getDataSource(): Collection<T>
        fun isItemOutdated(item: T): Boolean
        fun notifyItemOutdated(position: Int, item: T)
    }

    fun outdate() {
        provider.getDataSource().toList().forEachIndexed { position, item ->
            if (provider.isItemOutdated(item)) provider.notifyItemOutdated(position, item)
        }
    }

    companion object {
        /** Ids of items whose data changed (for example by watching or adding to a list). */
        val outdatedItemsIdSet: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    }
}
