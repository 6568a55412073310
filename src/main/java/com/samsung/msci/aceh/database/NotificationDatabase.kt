/*
 * Abstract Room database that exposes the notification DAO through one process-wide instance,
 * built lazily with double-checked locking.
 */
package com.samsung.msci.aceh.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import dao.NotificationDao

abstract class NotificationDatabase : RoomDatabase() {

    companion object {
        /**
         * Volatile, so a thread that reads a non-null instance outside the lock also sees the
         * fully built database.
         */
        @Volatile
        private var instance: NotificationDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): NotificationDatabase? {
            if (instance == null) {
                synchronized(NotificationDatabase::class.java) {
                    if (instance == null) {
                        // allowMainThreadQueries lets the blocking DAO calls run on the main
                        // thread, and the database file is named "NotificationDatabase".
                        instance = Room.databaseBuilder(
                            context,
                            NotificationDatabase::class.java,
                            "NotificationDatabase"
                        ).allowMainThreadQueries().build()
                    }
                }
            }
            return instance
        }
    }

    abstract fun getNotificationDao(): NotificationDao
}
