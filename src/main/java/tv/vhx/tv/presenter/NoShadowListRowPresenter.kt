package tv.vhx.tv.presenter

import androidx.leanback.widget.ListRowPresenter

/** Rows whose cards cast no shadow. */
open class NoShadowListRowPresenter : ListRowPresenter() {
    init {
        shadowEnabled = false
    }
}
