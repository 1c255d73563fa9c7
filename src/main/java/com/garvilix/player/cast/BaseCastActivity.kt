package com.garvilix.player.cast

import android.view.MenuItem
import com.garvilix.player.utils.BaseActivity
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable

/** Base of the phone screens that show the toolbar Cast button. */
open class BaseCastActivity : BaseActivity() {
    private var castStateListener: CastStateListener? = null

    /**
     * Shows the toolbar's Cast button only while Cast devices are around. The Cast framework is
     * there once CastButtonFactory set the button up (not where Google Play services are missing).
     */
    fun castMenuItem(item: MenuItem) {
        val castContext = CastContext.getSharedInstance() ?: return
        val listener = CastStateListener { state -> item.isVisible = state != CastState.NO_DEVICES_AVAILABLE }
        castStateListener = listener
        castContext.addCastStateListener(listener)
        listener.onCastStateChanged(castContext.castState)
    }

    override fun onDestroy() {
        castStateListener?.let { CastContext.getSharedInstance()?.removeCastStateListener(it) }
        super.onDestroy()
    }

    /** Emits when the activity is destroyed. */
    fun lifecycleSignal(): Observable<ActivityEvent> = lifecycle().filter { it == ActivityEvent.DESTROY }

    fun <T> lifecycleTransformer(): LifecycleTransformer<T> = bindToLifecycle()

    fun <T> bindStop(): LifecycleTransformer<T> = bindUntilStop()

    fun <T> bindDestroy(): LifecycleTransformer<T> = bindUntilDestroy()
}
