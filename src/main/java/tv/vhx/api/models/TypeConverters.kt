package tv.vhx.api.models

import androidx.room.TypeConverter
import java.util.Date
import tv.vhx.api.models.video.DownloadStatus

/** Room column conversions: dates as epoch milliseconds. */
class DateTypeConverter {
    @TypeConverter
    fun toLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(time: Long?): Date? = time?.let { Date(it) }
}

/** String lists as one comma-separated column. */
class StringListTypeConverter {
    @TypeConverter
    fun toString(list: List<String>?): String? = list?.joinToString(",")

    @TypeConverter
    fun toStringList(text: String?): List<String>? = text?.let { if (it.isEmpty()) emptyList() else it.split(",") }
}

/** Links as their href. */
class LinkTypeConverter {
    @TypeConverter
    fun toString(link: Link?): String? = link?.href

    @TypeConverter
    fun toLink(href: String?): Link? = href?.let { Link(it) }
}

/** Download statuses as their code. */
class DownloadStatusTypeConverter {
    @TypeConverter
    fun toCode(status: DownloadStatus?): Int? = status?.code

    @TypeConverter
    fun toStatus(code: Int?): DownloadStatus? = code?.let { DownloadStatus.from(it) }
}
