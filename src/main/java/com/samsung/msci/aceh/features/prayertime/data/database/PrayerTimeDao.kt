/*
 * Declares Room operations on the prayer_time table: bulk upsert, deletion by a date cutoff or of
 * every row, lookup by exact date, and a transactional swap. The swap empties the table before
 * inserting the new set, so readers never see old and new rows mixed.
 */
package com.samsung.msci.aceh.features.prayertime.data.database

import android.util.Log
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime

@Dao
interface PrayerTimeDao {
    // Two fetches may store the same day; the later rows replace the earlier ones.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(prayerTimes: List<PrayerTime>)

    @Query("DELETE FROM prayer_time WHERE date < :time")
    suspend fun deleteOlderThan(time: Long)

    @Query("DELETE FROM prayer_time")
    suspend fun deleteAll()

    @Query("SELECT * FROM prayer_time WHERE date = :date")
    suspend fun getPrayerTimes(date: Long): List<PrayerTime>

    @Transaction
    suspend fun replacePrayerTime(prayerTimes: List<PrayerTime>) {
        Log.e("PrayerTimeDao", "replacePrayerTime() called")
        deleteAll()
        insertAll(prayerTimes)
    }
}
