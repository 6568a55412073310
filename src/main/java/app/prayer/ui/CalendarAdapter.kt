/*
 * Gives list adapters a base with a shared item limit and a calendar formatter that turns chosen
 * Calendar fields into one string, using each field's localized name where Calendar has one and
 * its number otherwise.
 */
package app.prayer.ui

import android.widget.BaseAdapter
import java.util.Calendar
import java.util.Locale

abstract class CalendarAdapter : BaseAdapter() {
    companion object {
        @JvmField
        val maxItems: Int = 8

        // Joins the display names of the given fields. Fields without a display name are
        // written as numbers, hour of day and minute padded to two digits.
        fun format2(calendar: Calendar, fields: IntArray, fieldLength: Int, delimiter: String?, locale: Locale): String {
            val sb = StringBuffer()
            val len = fields.size

            for (i in 0..<len) {
                val name = calendar.getDisplayName(
                    fields[i],
                    fieldLength, locale
                )
                // The delimiter goes before every field but the first; a null delimiter is
                // appended as the text null.
                if (i != 0) {
                    sb.append(delimiter)
                }

                if (name == null) {
                    val fieldValue: Int

                    when (fields[i]) {
                        Calendar.HOUR_OF_DAY -> {
                            fieldValue = calendar.get(Calendar.HOUR_OF_DAY)
                            // The inner format yields %02d, so hour 9 and minute 5 with delimiter
                            // : give 09:05.
                            sb.append(String.format(String.format("%%0%dd", 2), fieldValue))
                        }


                        Calendar.MINUTE -> {
                            fieldValue = calendar.get(Calendar.MINUTE)
                            sb.append(String.format(String.format("%%0%dd", 2), fieldValue))
                        }

                        else -> sb.append(calendar.get(fields[i]).toString())
                    }
                } else {
                    sb.append(name)
                }
            }

            return sb.toString()
        }
    }
}
