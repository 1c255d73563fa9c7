/*
 * A password is valid from six characters: five fails, six passes.
 */
package tv.vhx.api.models.subscription

object Password {
    const val MIN_LENGTH = 6

    @JvmStatic
    fun isValidPassword(password: String): Boolean = password.length >= MIN_LENGTH
}
