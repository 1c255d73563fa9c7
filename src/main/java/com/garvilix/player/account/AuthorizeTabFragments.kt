/*
 * Maps a tab position both to its title and to a page fragment whose one argument is the REGISTER
 * flag. The page reads that flag to choose the register or sign-in call and blocks its button
 * while the call runs. Then, on the main thread, it either stores the returned user and ends the
 * activity, or re-enables the button and shows a message for the status.
 */
package com.garvilix.player.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garvilix.player.R
import com.garvilix.player.http.Status
import com.garvilix.player.http.TmApiHelper
import com.trello.rxlifecycle3.components.support.RxFragment
import io.reactivex.android.schedulers.AndroidSchedulers

/** The sign-in screen's tabs, in the order of its titles: 0 registers a new account, 1 signs in. */
object AuthorizeTabFragments {
    private val tabNames = arrayOf("Register", "Sign In")

    /**
     * Only positions 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun getTabName(position: Int): String = tabNames[position]

    /**
     * Every position except 0 gives a sign-in page, as the flag is only position == 0.
     */
    @JvmStatic
    fun newFragment(position: Int): Fragment =
        AuthorizePageFragment().apply { arguments = Bundle().apply { putBoolean(AuthorizePageFragment.REGISTER, position == 0) } }
}

/**
 * A tab's page: the e-mail and password go to the account API; the user it returns is kept (signed
 * in) and the screen finishes through finishAuthorization. A refusal shows its message and stays.
 */
class AuthorizePageFragment : RxFragment() {
    companion object {
        const val REGISTER = "register"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_authorize_page, container, false)
        val register = requireArguments().getBoolean(REGISTER)
        val email = view.findViewById<EditText>(R.id.email)
        val password = view.findViewById<EditText>(R.id.password)
        val message = view.findViewById<TextView>(R.id.message)
        val submit = view.findViewById<Button>(R.id.submit)
        submit.setText(if (register) R.string.register_1 else R.string.action_sign_in)
        submit.setOnClickListener {
            // Disabled first, so a second tap cannot start another request before this one
            // answers.
            submit.isEnabled = false
            message.text = ""
            val helper = TmApiHelper()
            (if (register) helper.register(email.text.toString(), password.text.toString())
             else helper.signIn(email.text.toString(), password.text.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { result ->
                    if (result.succeeded) {
                        // The AccountManager setter also writes the user to preferences; this
                        // precedes finishAuthorization, so the account is already signed in when
                        // it runs.
                        AccountManager.user = result.content
                        (requireActivity() as AuthorizeActivity).finishAuthorization(true)
                    } else {
                        submit.isEnabled = true
                        // Statuses other than these two fall back to the generic failure text.
                        message.setText(when (result.status) {
                            Status.badEmailOrPassword -> R.string.bad_email_or_password
                            Status.emailAlreadyRegistered -> R.string.email_already_registered
                            else -> R.string.authorization_failed
                        })
                    }
                }
        }
        return view
    }
}
