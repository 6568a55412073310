/*
 * Provides one process-wide Room database that holds the prayer_time table and hands out its DAO.
 */
package com.samsung.msci.aceh.features.prayertime.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime

@Database(version = 1, entities = [PrayerTime::class], autoMigrations = [])
abstract class PrayerTimeDatabase : RoomDatabase() {
    abstract fun prayerTimeDao(): PrayerTimeDao

    companion object {
        const val NAME = "PrayerTimeDatabase"

        @Volatile
        private var INSTANCE: PrayerTimeDatabase? = null

        /**
         * The volatile read skips the lock once the database is built, and the second INSTANCE
         * check inside synchronized stops two threads that both saw null from building two
         * databases. The application context is used so the singleton keeps no Activity alive.
         */
        fun getDatabase(context: Context): PrayerTimeDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    PrayerTimeDatabase::class.java,
                    NAME
                )
                    .allowMainThreadQueries()
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .build().also {
                        INSTANCE = it
                    }
            }

    }
}
