package com.samsung.msci.aceh.features.prayertime.data.database

import androidx.room.InvalidationTracker
import androidx.room.c0_2
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.n_2
import app.sqlite.b_2
import kotlin.reflect.KClass

/**
 * Database wiring for the single prayer_time table at schema version 1.
 */
class PrayerTimeDatabase_Impl : PrayerTimeDatabase() {
    /**
     * Lazy, so one DAO is created on first access and then shared by all callers.
     */
    private val _prayerTimeDao: Lazy<PrayerTimeDao> =
        lazy { PrayerTimeDao_Impl(this@PrayerTimeDatabase_Impl) }

    protected override fun n(): c0_2 {
        // The first hash is the same string written into room_master_table below. The version must
        // match the @Database version, and both hashes change together with the schema.
        val _openDelegate: c0_2 = object : c0_2(1,
            "079fa9b995d5c7896869cef535ae8dd6", "0f875361bcb2fbf7e1f1f140a47bfd9e"
        ) {
            public override fun a(connection: b_2) {
                // The composite primary key allows one row per prayer type per date value.
                // time_string is the only nullable column.
                m3.a_2.a(
                    connection,
                    "CREATE TABLE IF NOT EXISTS `prayer_time` (`prayer_type` TEXT NOT NULL, `alarm` INTEGER NOT NULL, `time` INTEGER NOT NULL, `date` INTEGER NOT NULL, `time_string` TEXT, PRIMARY KEY(`prayer_type`, `date`))"
                )
                m3.a_2.a(
                    connection,
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
                )
                // The stored identity hash must stay identical to the first hash passed to the
                // open delegate above.
                m3.a_2.a(
                    connection,
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '079fa9b995d5c7896869cef535ae8dd6')"
                )
            }

            public override fun b(connection: b_2) {
                // Dropping the table discards every stored prayer time.
                m3.a_2.a(connection, "DROP TABLE IF EXISTS `prayer_time`")
            }

            public override fun h(connection: b_2) {
            }

            public override fun i(connection: b_2) {
                androidx.room.util.b_2.a(connection)
            }

            public override fun f(connection: b_2) {
            }

            public override fun g(connection: b_2) {
                this@PrayerTimeDatabase_Impl.K(connection)
            }

            public override fun j(connection: b_2): c0_2.a_2 {
                // These entries must mirror the CREATE TABLE above. The boolean follows NOT NULL,
                // so only time_string is false. The 1 and 2 on prayer_type and date follow their
                // order in PRIMARY KEY, and the other columns carry 0.
                val _columnsPrayerTime: MutableMap<String, n_2.a_2> =
                    LinkedHashMap<String, n_2.a_2>()
                _columnsPrayerTime.put(
                    "prayer_type",
                    n_2.a_2("prayer_type", "TEXT", true, 1, null, 1)
                )
                _columnsPrayerTime.put("alarm", n_2.a_2("alarm", "INTEGER", true, 0, null, 1))
                _columnsPrayerTime.put("time", n_2.a_2("time", "INTEGER", true, 0, null, 1))
                _columnsPrayerTime.put("date", n_2.a_2("date", "INTEGER", true, 2, null, 1))
                _columnsPrayerTime.put("time_string", n_2.a_2("time_string", "TEXT", false, 0, null, 1))
                // no foreign keys and no indices
                val _infoPrayerTime: n_2 =
                    n_2("prayer_time", _columnsPrayerTime, LinkedHashSet(), LinkedHashSet())
                val _existingPrayerTime: n_2 =
                    n_2.e.a(connection, "prayer_time")
                // Any difference in columns, keys or types between the expected and the existing
                // table gives a failed result whose message shows both.
                if (!_infoPrayerTime.equals(_existingPrayerTime)) {
                    return c0_2.a_2(
                        false,
                        ("prayer_time(com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime).\n"
                                + " Expected:\n" + _infoPrayerTime + "\n" + " Found:\n" + _existingPrayerTime)
                    )
                }
                return c0_2.a_2(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun m(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap<String, String>()
        val _viewTables: MutableMap<String, MutableSet<String>> =
            LinkedHashMap<String, MutableSet<String>>()
        // Only prayer_time is tracked, with no shadow tables and no views.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "prayer_time")
    }

    /**
     * Empty, matching autoMigrations = [] on the database.
     */
    public override fun w(): MutableSet<KClass<out AutoMigrationSpec>> {
        return LinkedHashSet<KClass<out AutoMigrationSpec>>()
    }

    /**
     * No migrations are supplied for any version.
     */
    public override fun j(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): MutableList<Migration> {
        return ArrayList<Migration>()
    }

    protected override fun y(): MutableMap<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> =
            LinkedHashMap<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(PrayerTimeDao::class, PrayerTimeDao_Impl.c.a())
        return _typeConvertersMap
    }

    public override fun prayerTimeDao(): PrayerTimeDao {
        return _prayerTimeDao.value
    }
}
