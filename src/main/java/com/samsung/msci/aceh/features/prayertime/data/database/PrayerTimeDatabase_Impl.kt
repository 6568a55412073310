/*
 * Implements PrayerTimeDatabase for Room: an open delegate creates, drops and checks the
 * prayer_time schema, an invalidation tracker watches that table, and the DAO is built lazily on
 * first request. Room calls createOpenDelegate and createInvalidationTracker while opening. onOpen
 * then starts the tracker on the live connection, and onValidateSchema compares the table found on
 * disk against the expected layout. No migrations, auto-migration specs or views are declared, so
 * those hooks return empty collections.
 */
package com.samsung.msci.aceh.features.prayertime.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class PrayerTimeDatabase_Impl : PrayerTimeDatabase() {
    /**
     * Lazy, so a single PrayerTimeDao_Impl is created on the first prayerTimeDao() call and reused
     * afterwards.
     */
    private val _prayerTimeDao: Lazy<PrayerTimeDao> =
        lazy { PrayerTimeDao_Impl(this@PrayerTimeDatabase_Impl) }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The version 1 here must match the @Database version, and the first hash string is the
        // one also written into room_master_table.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
            "079fa9b995d5c7896869cef535ae8dd6", "0f312cac3e28b131744f58199ec6481f"
        ) {
            public override fun createAllTables(connection: SQLiteConnection) {
                // The composite key (prayer_type, date) lets each prayer type appear once per day,
                // which is what makes the DAO's REPLACE inserts overwrite a day's earlier row.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `prayer_time` (`prayer_type` TEXT NOT NULL, `alarm` INTEGER NOT NULL, `time` INTEGER NOT NULL, `date` INTEGER NOT NULL, `time_string` TEXT, PRIMARY KEY(`prayer_type`, `date`))"
                )
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // Row 42 holds the identity hash that later opens read back to detect a schema
                // change.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '079fa9b995d5c7896869cef535ae8dd6')"
                )
            }

            // Only prayer_time is dropped; room_master_table is left in place.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `prayer_time`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                this@PrayerTimeDatabase_Impl.internalInitInvalidationTracker(connection)
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsPrayerTime: MutableMap<String, TableInfo.Column> =
                    LinkedHashMap<String, TableInfo.Column>()
                // Column arguments are name, SQL type, not-null flag, primary-key position,
                // default value and origin. prayer_type is key position 1 and date is position 2,
                // matching the CREATE TABLE key order.
                _columnsPrayerTime.put(
                    "prayer_type",
                    TableInfo.Column("prayer_type", "TEXT", true, 1, null, 1)
                )
                _columnsPrayerTime.put("alarm", TableInfo.Column("alarm", "INTEGER", true, 0, null, 1))
                _columnsPrayerTime.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, 1))
                _columnsPrayerTime.put("date", TableInfo.Column("date", "INTEGER", true, 2, null, 1))
                _columnsPrayerTime.put("time_string", TableInfo.Column("time_string", "TEXT", false, 0, null, 1))
                // no foreign keys and no indices
                val _infoPrayerTime: TableInfo =
                    TableInfo("prayer_time", _columnsPrayerTime, LinkedHashSet(), LinkedHashSet())
                val _existingPrayerTime: TableInfo =
                    TableInfo.read(connection, "prayer_time")
                // Any difference in columns, types, nullability or key order yields an invalid
                // result whose message lists the expected and found layouts.
                if (!_infoPrayerTime.equals(_existingPrayerTime)) {
                    return RoomOpenDelegate.ValidationResult(
                        false,
                        ("prayer_time(com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime).\n"
                                + " Expected:\n" + _infoPrayerTime + "\n" + " Found:\n" + _existingPrayerTime)
                    )
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap<String, String>()
        val _viewTables: MutableMap<String, MutableSet<String>> =
            LinkedHashMap<String, MutableSet<String>>()
        // There are no shadow tables or views, so only prayer_time is tracked for change
        // notifications.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "prayer_time")
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return LinkedHashSet<KClass<out AutoMigrationSpec>>()
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList<Migration>()
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> =
            LinkedHashMap<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(PrayerTimeDao::class, PrayerTimeDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun clearAllTables() {
        // false means no foreign-key handling is needed before clearing prayer_time.
        super.performClear(false, "prayer_time")
    }

    public override fun prayerTimeDao(): PrayerTimeDao {
        return _prayerTimeDao.value
    }
}
