/*
 * Builds and shows a full-screen TV dialog with an optional header, a title and up to two buttons.
 * Callers chain the setters, each of which returns the dialog itself, and then call show. The
 * stored values are read once in onViewCreated, which shows or hides the header and each button
 * and wires up clicks and focus colouring. A button click runs that button's action and then
 * dismisses the dialog, and the dismissal is passed on to an optional listener. The sign-out
 * factory reports the user's choice back to a target fragment through onActivityResult.
 */
package tv.vhx.tv.browse

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.tv_fullscreen_dialog.view.*
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.util.ui.theme.ThemeManager

class TvFullScreenDialog : DialogFragment() {

    private var headerString: String? = null
    private var titleString: String? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * A value of 0 means no cancel button. onViewCreated then hides it.
     */
    @StringRes private var cancelButtonTextRes: Int = 0
    private var cancelButtonAction: (() -> Unit)? = null

    @StringRes private var confirmButtonTextRes: Int = 0
    private var confirmButtonAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TvFullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart so the dialog's window exists. It makes the window fill
        // the screen in both directions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_fullscreen_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set header text
        if (headerString != null) {
            // The header is shown only when a header string was set. A null header hides the view
            // with GONE, so it takes up no space.
            requireView().findViewById<TextView>(R.id.header).text = headerString
            requireView().findViewById<TextView>(R.id.header).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.header).visibility = View.GONE
        }

        // Set main title text
        requireView().findViewById<TextView>(R.id.title).text = titleString

        // This is the button colour passed to ThemeManager to pick the text colour of a focused
        // button. An unfocused button uses white text.
        val selectedBtnColor = ContextCompat.getColor(view.context, R.color.ias_button_color)

        // Setup cancel button
        if (cancelButtonTextRes != 0) {
            requireView().cancelButton.setText(cancelButtonTextRes)
            requireView().cancelButton.visibility = View.VISIBLE
            // The action runs before dismiss(). The action is still called while the dialog is
            // being closed, and dismiss() then triggers onDismiss and the listener.
            requireView().cancelButton.setOnClickListener {
                cancelButtonAction?.invoke()
                dismiss()
            }
            requireView().cancelButton.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    requireView().cancelButton.setTextColor(ThemeManager.getTextColor(selectedBtnColor))
                } else {
                    requireView().cancelButton.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                }
            }
        } else {
            requireView().cancelButton.visibility = View.GONE
        }

        // Setup confirm button
        if (confirmButtonTextRes != 0) {
            requireView().confirmButton.setText(confirmButtonTextRes)
            requireView().confirmButton.visibility = View.VISIBLE
            requireView().confirmButton.setOnClickListener {
                confirmButtonAction?.invoke()
                dismiss()
            }
            requireView().confirmButton.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    requireView().confirmButton.setTextColor(ThemeManager.getTextColor(selectedBtnColor))
                } else {
                    requireView().confirmButton.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                }
            }
        } else {
            requireView().confirmButton.visibility = View.GONE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling. This covers both button clicks and any
        // other way the dialog is dismissed.
        onDismissListener?.onDismiss(dialog)
    }

    fun setHeader(header: String) = apply { headerString = header }

    /**
     * The resource is turned into a string right away through VHXApplication, not when the view is
     * built.
     */
    fun setHeader(@StringRes stringRes: Int) = apply { headerString = VHXApplication.getString(stringRes) }

    fun setTitle(title: String) = apply { titleString = title }

    fun setTitle(@StringRes stringRes: Int) = apply { titleString = VHXApplication.getString(stringRes) }

    fun setupCancelButton(@StringRes stringRes: Int, action: (() -> Unit)?) = apply {
        cancelButtonTextRes = stringRes
        cancelButtonAction = action
    }

    fun setupConfirmButton(@StringRes stringRes: Int, action: (() -> Unit)?) = apply {
        confirmButtonTextRes = stringRes
        confirmButtonAction = action
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) = apply {
        onDismissListener = listener
    }

    fun show(fragmentManager: FragmentManager) {
        // The class name is used as the fragment tag.
        show(fragmentManager, TvFullScreenDialog::class.java.name)
    }

    companion object {
        const val SIGN_OUT_CODE = 100

        const val CODE_CANCEL: Int = 0
        const val CODE_CONFIRM: Int = 1

        fun newInstance(header: String, title: String): TvFullScreenDialog {
            return TvFullScreenDialog().setHeader(header).setTitle(title)
        }

        /**
         * Both buttons call onActivityResult on the target with targetRequestCode, which equals
         * SIGN_OUT_CODE, and no data. The result code is CODE_CANCEL (0) or CODE_CONFIRM (1). For
         * example, pressing confirm gives onActivityResult(100, 1, null), and then the dialog
         * dismisses. No header is set, so the header stays hidden.
         */
        fun newInstanceForSignOut(targetFragment: Fragment): TvFullScreenDialog {
            return TvFullScreenDialog().apply {
                setTitle(R.string.tv_sign_out_dialog_title)
                setTargetFragment(targetFragment, SIGN_OUT_CODE)
                setupCancelButton(R.string.dialog_cancel, {
                    targetFragment.onActivityResult(targetRequestCode, CODE_CANCEL, null)
                })
                setupConfirmButton(R.string.tv_sign_out, {
                    targetFragment.onActivityResult(targetRequestCode, CODE_CONFIRM, null)
                })
            }
        }
    }
}
