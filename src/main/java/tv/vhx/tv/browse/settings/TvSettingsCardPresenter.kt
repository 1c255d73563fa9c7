/*
 * Builds and binds the leanback cards on the settings screen. onCreateViewHolder wraps a new
 * TvSettingsCardView, and bind fills the card's icon and title from a
 * TvSettingsGridFragment.Adapter.Action. When the user is logged in, the Authentication card shows
 * the sign-out string with the user's email, and the email is drawn smaller, at EMAIL_SIZE_FACTOR
 * of the title size. Any other card uses its action's own title resource. Unbinding clears only
 * the icon drawable.
 */
package tv.vhx.tv.browse.settings

import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import tv.vhx.R
import tv.vhx.VHXApplication

class TvSettingsCardPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = TvSettingsCardView(parent.context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: Presenter.ViewHolder, item: Any?) {
        // A null item leaves the holder untouched, so the card keeps whatever it showed before.
        item?.let {
            (holder as ViewHolder).bind(it)
        }
    }

    override fun onUnbindViewHolder(holder: Presenter.ViewHolder?) {
        (holder as ViewHolder).unbind()
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        /**
         * Throws ClassCastException unless action is a TvSettingsGridFragment.Adapter.Action.
         * Login state is read only here, so a card's title changes only when the card is rebound.
         */
        fun bind(action: Any): Unit = with(view) {
            action as TvSettingsGridFragment.Adapter.Action
            findViewById<AppCompatImageView>(R.id.settingsCardIcon).setImageDrawable(
                    ContextCompat.getDrawable(context, action.drawableRes)
            )
            if (VHXApplication.preferences.isLoggedIn && action is TvSettingsGridFragment.Adapter.Action.Authentication) {
                findViewById<AppCompatTextView>(R.id.settingsCardTitle).apply {
                    val email = VHXApplication.preferences.userEmail
                    text = getEmailSpanString(email)
                }
            } else {
                findViewById<AppCompatTextView>(R.id.settingsCardTitle).setText(action.titleRes)
            }
        }

        fun unbind() = with(view) {
            findViewById<AppCompatImageView>(R.id.settingsCardIcon).setImageDrawable(null)
        }

        /**
         * Formats the sign-out string around the email, then sizes only the email's character
         * range. With a 30 px title size, the email is drawn at (30 * 0.8).toInt() = 24 px while
         * the rest of the text keeps the view's size.
         */
        private fun getEmailSpanString(email: String): SpannableString {
            val text = String.format(view.context.getString(R.string.tv_settings_sign_out), email)
            val primaryFontSize = view.findViewById<AppCompatTextView>(R.id.settingsCardTitle).textSize.toDouble()
            val index = text.indexOf(email)
            val spannableString = SpannableString(text)
            spannableString.setSpan(AbsoluteSizeSpan((primaryFontSize * EMAIL_SIZE_FACTOR).toInt()), index, index + email.length, 0)
            return spannableString
        }

        companion object {
            const val EMAIL_SIZE_FACTOR = 0.8
        }
    }
}
