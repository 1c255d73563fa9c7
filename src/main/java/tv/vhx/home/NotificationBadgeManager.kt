package tv.vhx.home

import io.reactivex.subjects.BehaviorSubject

/** Whether the library shows a badge (something new there, like a finished download); screens observe it. */
object NotificationBadgeManager {
    val showBadgeForLibrary: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun updateShowBadgeForLibrary(show: Boolean) = showBadgeForLibrary.onNext(show)
}
