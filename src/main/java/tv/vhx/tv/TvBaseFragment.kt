package tv.vhx.tv

import androidx.fragment.app.Fragment

/** A screen that TvHomeActivity lets handle the back key first. */
abstract class TvBaseFragment : Fragment() {
    /** True when the back press was handled here. */
    open fun onBackPressed(): Boolean = false
}
