/*
 * Represents a city row with location fields and serves as a content item in prayer lists, with
 * TextContent as the non-content counterpart.
 */
package com.samsung.msci.aceh.features.prayertime.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import model.PrayerListItem
import java.io.Serializable
import java.util.Locale

@Entity(tableName = "city")
class City : Comparable<City>, Serializable, PrayerListItem {
    @PrimaryKey
    lateinit var id: String

    @JvmField var cityName: String? = null
    lateinit var countryId: String
    lateinit var countryName: String
    lateinit var subAdminArea: String
    var latCity: Double? = null
    var longCity: Double? = null

    /**
     * Matches when the other city's name contains this one's, ignoring case: with this named
     * "Aceh" and other "Banda Aceh", "banda aceh".contains("aceh") gives true. Both names must be
     * non-null, and a non-City argument gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other == null) return false

        try {
            val city = other as City
            return city.cityName!!.lowercase(Locale.getDefault())
                .contains(this.cityName!!.lowercase(Locale.getDefault()))
        } catch (exception: ClassCastException) {
            // if this is another class, return false
            return false
        }
    }

    override fun hashCode(): Int {
        return 23 * (cityName?.hashCode() ?: 0)
    }

    /**
     * toString and compareTo require cityName to be set; compareTo orders by case-sensitive name.
     */
    override fun toString(): String {
        return cityName!!
    }

    override fun compareTo(city: City): Int {
        return cityName!!.compareTo(city.cityName!!)
    }

    override val isContent: Boolean
        get() = true

    class TextContent : PrayerListItem {
        @JvmField var text: String? = null

        override val isContent: Boolean
            get() = false
    }

    companion object
}
