package com.garvilix.player.utils

import com.garvilix.player.preferences.Preferences
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Base of the phone screens: binds Rx streams to the activity lifecycle, and (base behaviour) sends
 * a screen opened before start-up ran (no content locale known yet) through the launcher first.
 */
open class BaseActivity : RxAppCompatActivity() {
    private var baseBehaviorEnabled = true

    fun setBaseBehaviorEnabled(enabled: Boolean) {
        baseBehaviorEnabled = enabled
    }

    override fun onStart() {
        super.onStart()
        if (baseBehaviorEnabled && Preferences.localeStore.locale == null) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
            finish()
        }
    }

    /** Emits when the activity stops. */
    fun stopEvents(): Observable<ActivityEvent> = lifecycle().filter { it == ActivityEvent.STOP }

    fun <T> getLifecycleProvider(): LifecycleTransformer<T> = bindToLifecycle()

    fun <T> autoDispose(): LifecycleTransformer<T> = bindToLifecycle()

    fun <T> autoDisposeMain(): ObservableTransformer<T, T> =
        ObservableTransformer { it.observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle<T>()) }

    fun <T> autoDisposeOnStop(): LifecycleTransformer<T> = bindUntilStop()

    fun <T> bindUntilPause(): LifecycleTransformer<T> = bindUntilEvent(ActivityEvent.PAUSE)

    fun <T> bindUntilStop(): LifecycleTransformer<T> = bindUntilEvent(ActivityEvent.STOP)

    fun <T> bindUntilDestroy(): LifecycleTransformer<T> = bindUntilEvent(ActivityEvent.DESTROY)
}
