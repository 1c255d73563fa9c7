/*
 * Lets an Int pass only while DLManager has an allowed connection and the Int is below 1: 0
 * passes, 1 fails.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Predicate

internal object PrepareNextConnectionPredicate : Predicate<Int> {
    override fun test(it: Int) =
        DLManager.run {
            hasAllowedConnection && it < 1
        }
}
