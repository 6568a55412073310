/*
 * Concrete Room database that supplies the DAO, the schema-version-1 open delegate and the table
 * bookkeeping Room asks for. When a database opens, Room uses the delegate to create the tables in
 * a new file, to check that an existing notifications table has the expected columns, and to start
 * the invalidation tracker. The identity hash that createAllTables writes into room_master_table
 * is the same first hash passed to the delegate, and the table name notifications recurs in
 * clearing and invalidation tracking.
 */
package com.samsung.msci.aceh.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import java.util.LinkedHashMap

import dao.NotificationDao

import kotlin.reflect.KClass

class NotificationDatabase_Impl : NotificationDatabase() {
    /**
     * by lazy builds the DAO on first request and returns that same instance afterward, and its
     * default initialisation is synchronized.
     */
    private val daoLazy: NotificationDao by lazy { NotificationDaoImpl(this) }

    override fun getNotificationDao(): NotificationDao {
        return daoLazy
    }

    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, "008f058a04813ec54be8e7ed411def8b", "7d7a761498f7b008c8265bc12bc36254") {
        override fun createAllTables(connection: SQLiteConnection) {
            // The columns and NOT NULL flags here must match the expected TableInfo in onValidateSchema, or
            // validation fails on open.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` INTEGER NOT NULL, `title` TEXT, `modified_at` INTEGER NOT NULL, `url` TEXT, `is_read` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // room_master_table holds the schema identity hash that Room checks on later opens.
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps exactly one row under this fixed id, even if creation runs
            // again.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '008f058a04813ec54be8e7ed411def8b')")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            connection.execSQL("DROP TABLE IF EXISTS `notifications`")
        }

        override fun onOpen(connection: SQLiteConnection) {
            // Starts invalidation tracking on every open, so observers learn about changes to
            // notifications.
            this@NotificationDatabase_Impl.internalInitInvalidationTracker(connection)
        }

        override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
            val columns = LinkedHashMap<String, TableInfo.Column>()
            // The arguments are name, type, notNull, primary-key position, default value and
            // created-from, so id is NOT NULL and the first primary-key column, while title and
            // url may be null.
            columns["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, 1)
            columns["title"] = TableInfo.Column("title", "TEXT", false, 0, null, 1)
            columns["modified_at"] = TableInfo.Column("modified_at", "INTEGER", true, 0, null, 1)
            columns["url"] = TableInfo.Column("url", "TEXT", false, 0, null, 1)
            columns["is_read"] = TableInfo.Column("is_read", "INTEGER", true, 0, null, 1)
            val foreignKeys = mutableSetOf<TableInfo.ForeignKey>()
            val indices = mutableSetOf<TableInfo.Index>()
            val info = TableInfo("notifications", columns, foreignKeys, indices)
            val existing = TableInfo.read(connection, "notifications")
            // Any difference in columns, foreign keys or indices yields a failed result whose
            // message shows both the expected and the found table.
            if (!info.equals(existing)) {
                return RoomOpenDelegate.ValidationResult(false, "notifications(com.samsung.msci.aceh.shared.model.Notification).\n Expected:\n$info\n Found:\n$existing")
            }
            return RoomOpenDelegate.ValidationResult(true, null)
        }

        override fun onCreate(connection: SQLiteConnection) {
        }

        override fun onPostMigrate(connection: SQLiteConnection) {
        }

        override fun onPreMigrate(connection: SQLiteConnection) {
            // Removes FTS sync triggers before any migration runs.
            dropFtsSyncTriggers(connection)
        }
    }

    override fun clearAllTables() {
        // false tells performClear that no foreign keys need handling while notifications is
        // emptied.
        super.performClear(false, "notifications")
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // No auto-migrations are declared, so the list is empty.
        return mutableListOf()
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, MutableSet<String>>()
        // Only notifications is tracked, with no shadow tables or views.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "notifications")
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return mutableSetOf()
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        // Maps the DAO to an empty list, so no type converters are required.
        return mutableMapOf<KClass<*>, List<KClass<*>>>(NotificationDao::class to NotificationDaoImpl.emptyList())
    }
}
