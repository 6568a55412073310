/*
 * Stores and reads PrayerTime rows in the prayer_time table through Room. The constructor keeps
 * the database and builds an insert adapter whose bind step maps each entity to the five columns,
 * and insertAll feeds lists through it. Reads and deletes prepare their own statements on a
 * connection that performSuspending lends. Prayer types are saved as their constant names and
 * parsed back on read, and the offset and note properties live in the alarm and time_string
 * columns. replacePrayerTime runs the interface's own default body inside one transaction.
 */
package com.samsung.msci.aceh.features.prayertime.`data`.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.samsung.msci.aceh.features.prayertime.`data`.model.PrayerTime
import kotlin.reflect.KClass

/**
 * Room's implementation of PrayerTimeDao (the code Room 2.7 generates for it).
 */
public class PrayerTimeDao_Impl(
  __db: RoomDatabase,
) : PrayerTimeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPrayerTime: EntityInsertAdapter<PrayerTime>
  init {
    this.__db = __db
    this.__insertAdapterOfPrayerTime = object : EntityInsertAdapter<PrayerTime>() {
      // OR REPLACE makes a row that clashes with an existing key overwrite it instead of failing
      // the insert.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `prayer_time` (`prayer_type`,`alarm`,`time`,`date`,`time_string`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PrayerTime) {
        statement.bindText(1, __PrayerType_enumToString(entity.prayerType))
        // The Int offset widens to a Long here and is narrowed back with toInt when it is read.
        statement.bindLong(2, entity.offset.toLong())
        statement.bindLong(3, entity.time)
        statement.bindLong(4, entity.date)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
      }
    }
  }

  /**
   * Writes every list element through the adapter; an empty list writes nothing.
   */
  public override suspend fun insertAll(prayerTimes: List<PrayerTime>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPrayerTime.insert(_connection, prayerTimes)
  }

  /**
   * Whatever the inherited body does, its steps commit together, or if one of them throws, they
   * are rolled back together.
   */
  public override suspend fun replacePrayerTime(prayerTimes: List<PrayerTime>): Unit = performInTransactionSuspending(__db) {
    super@PrayerTimeDao_Impl.replacePrayerTime(prayerTimes)
  }

  /**
   * Matches date exactly, so a value that differs by any amount finds nothing and yields an empty
   * list.
   */
  public override suspend fun getPrayerTimes(date: Long): List<PrayerTime> {
    val _sql: String = "SELECT * FROM prayer_time WHERE date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, date)
        val _columnIndexOfPrayerType: Int = getColumnIndexOrThrow(_stmt, "prayer_type")
        val _columnIndexOfOffset: Int = getColumnIndexOrThrow(_stmt, "alarm")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "time_string")
        val _result: MutableList<PrayerTime> = mutableListOf()
        while (_stmt.step()) {
          val _item: PrayerTime
          val _tmpPrayerType: PrayerTime.PrayerType
          // Throws IllegalArgumentException if the column holds a name that is not in the mapping
          // below.
          _tmpPrayerType = __PrayerType_stringToEnum(_stmt.getText(_columnIndexOfPrayerType))
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          // The constructor takes only the type and the time; offset, date and note are set
          // afterwards from their columns.
          _item = PrayerTime(_tmpPrayerType,_tmpTime)
          _item.offset = _stmt.getLong(_columnIndexOfOffset).toInt()
          _item.date = _stmt.getLong(_columnIndexOfDate)
          if (_stmt.isNull(_columnIndexOfNote)) {
            _item.note = null
          } else {
            _item.note = _stmt.getText(_columnIndexOfNote)
          }
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even when a row fails to convert.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteOlderThan(time: Long) {
    // The comparison is strictly less than: with time 100, rows dated 99 are deleted and rows
    // dated 100 stay.
    val _sql: String = "DELETE FROM prayer_time WHERE date < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, time)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM prayer_time"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stored text is the constant's name, so renaming a PrayerType constant would leave existing
   * rows unreadable by the parser below.
   */
  private fun __PrayerType_enumToString(_value: PrayerTime.PrayerType): String = when (_value) {
    PrayerTime.PrayerType.FAJR -> "FAJR"
    PrayerTime.PrayerType.SYURUQ -> "SYURUQ"
    PrayerTime.PrayerType.DHUHR -> "DHUHR"
    PrayerTime.PrayerType.ASR -> "ASR"
    PrayerTime.PrayerType.MAGHRIB -> "MAGHRIB"
    PrayerTime.PrayerType.ISHA -> "ISHA"
    PrayerTime.PrayerType.IMSAK -> "IMSAK"
  }

  private fun __PrayerType_stringToEnum(_value: String): PrayerTime.PrayerType = when (_value) {
    "FAJR" -> PrayerTime.PrayerType.FAJR
    "SYURUQ" -> PrayerTime.PrayerType.SYURUQ
    "DHUHR" -> PrayerTime.PrayerType.DHUHR
    "ASR" -> PrayerTime.PrayerType.ASR
    "MAGHRIB" -> PrayerTime.PrayerType.MAGHRIB
    "ISHA" -> PrayerTime.PrayerType.ISHA
    "IMSAK" -> PrayerTime.PrayerType.IMSAK
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because the enum mapping is done by the private functions here, not by type
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
