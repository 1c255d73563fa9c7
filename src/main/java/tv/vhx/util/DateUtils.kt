/*
 * Formats dates in the medium date style of the device's default locale.
 */
package tv.vhx.util

import java.text.DateFormat
import java.util.Date

object DateUtils {
    fun getFormattedDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
