/*
 * Room data access for the notifications table, where each public method builds its SQL and then
 * runs an adapter or a private helper inside performBlocking. Writes run on a read-write
 * connection inside a transaction, and reads run read-only without one. Insert and update go
 * through two nested adapters that bind a Notification2's five columns by position, and the query
 * helpers map each row back to a Notification2, setting isRead after construction. Every helper
 * prepares one statement and closes it in finally, so an exception while binding or stepping still
 * releases it.
 */
package com.samsung.msci.aceh.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import dao.NotificationDao

import kotlin.reflect.KClass

import model.Notification2

class NotificationDaoImpl(
    private val db: RoomDatabase
): NotificationDao {
    override fun update(notification: Notification2) {
        // The UPDATE matches rows by the entity's id, so an id not yet stored changes nothing.
        performBlocking(db, false, true) { _connection ->
            updateAdapter.handle(_connection, notification);
        }
    }

    override fun insertAll(notifications: List<Notification2>) {
        // INSERT OR REPLACE overwrites any stored row with the same id, and the whole list is
        // written in the one transaction performBlocking opens.
        performBlocking(db, false, true) { _connection ->
            insertAdapter.insert(_connection, notifications)
        }
    }

    override fun getUnread(): List<Notification2> {
        // is_read is stored as 0 or 1 by the adapters, so 0 selects unread rows.
        val sql = "SELECT * FROM notifications WHERE is_read = 0"
        return performBlocking(db, true, false) { _connection ->
            queryUnread(sql, _connection);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    override fun getById(id: Long): Notification2? {
        val sql = "SELECT * FROM notifications WHERE id = ?"
        return performBlocking(db, true, false) { _connection ->
            queryById(sql, id, _connection);
        }
    }

    override fun getAll(): List<Notification2> {
        // Newest modified_at comes first.
        val sql = "SELECT * FROM notifications ORDER  BY modified_at DESC"
        return performBlocking(db, true, false) { _connection ->
            queryAll(sql, _connection);
        }
    }

    override fun deleteByIds(ids: List<Long?>) {
        // One placeholder is added per id, so three ids give "DELETE FROM notifications WHERE id
        // IN (?,?,?)".
        val sql = StringBuilder()
            .append("DELETE FROM notifications WHERE id IN (")
            .also { appendPlaceholders(it, ids.size) }
            .append(")")
            .toString()
        // executeDelete binds the ids in list order, matching the placeholders one to one.
        performBlocking(db, false, true) { _connection ->
            executeDelete(sql, ids, _connection)
        }
    }

    companion object {
        /**
         * Serves as the empty type-converter list that NotificationDatabase_Impl reports for
         * NotificationDao.
         */
        fun emptyList(): List<KClass<*>> {
            return kotlin.collections.emptyList()
        }
    }

    /**
     * Both adapters are built once per DAO and reused on every call.
     */
    private val insertAdapter = NotificationInsertAdapter()
    private val updateAdapter = NotificationUpdateAdapter()

    /**
     * Positions 1 to 5 follow the column list in the INSERT, a null title or url binds SQL NULL,
     * and isRead is stored as 1 or 0.
     */
    class NotificationInsertAdapter : EntityInsertAdapter<Notification2>() {
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `notifications` (`id`,`title`,`modified_at`,`url`,`is_read`) VALUES (?,?,?,?,?)"
        }

        override fun bind(statement: SQLiteStatement, entity: Notification2) {
            statement.bindLong(1, entity.id)
            if (entity.title == null) statement.bindNull(2)
            else statement.bindText(2, entity.title!!)
            statement.bindLong(3, entity.modifiedAt)
            if (entity.url == null) statement.bindNull(4)
            else statement.bindText(4, entity.url!!)
            statement.bindLong(5, (if (entity.isRead) 1 else 0).toLong())
        }
    }

    /**
     * Binds the same five columns as the insert adapter, then binds id again at position 6 for the
     * WHERE clause, so the row is found by the entity's own id.
     */
    class NotificationUpdateAdapter : EntityDeleteOrUpdateAdapter<Notification2>() {
        override fun createQuery(): String {
            return "UPDATE OR ABORT `notifications` SET `id` = ?,`title` = ?,`modified_at` = ?,`url` = ?,`is_read` = ? WHERE `id` = ?"
        }

        override fun bind(statement: SQLiteStatement, entity: Notification2) {
            statement.bindLong(1, entity.id)
            if (entity.title == null) statement.bindNull(2)
            else statement.bindText(2, entity.title!!)
            statement.bindLong(3, entity.modifiedAt)
            if (entity.url == null) statement.bindNull(4)
            else statement.bindText(4, entity.url!!)
            statement.bindLong(5, (if (entity.isRead) 1 else 0).toLong())
            statement.bindLong(6, entity.id)
        }
    }

    /**
     * Statement parameters are 1-based, so _argIndex starts at 1 and rises once per id. A null id
     * binds NULL, which matches no row because an IN comparison with NULL is never true. A single
     * step() runs the DELETE.
     */
    private fun executeDelete(s: String, list: List<Long?>, _connection: SQLiteConnection) {
        val _stmt = _connection.prepare(s)
        try {
            var _argIndex = 1
            for (_item in list) {
                if (_item == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, _item)
                }
                _argIndex++
            }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Column indexes are looked up by name once, before the loop, and getColumnIndexOrThrow throws
     * if a column is absent from the result. Each step() advances one row until it returns false,
     * so an empty table yields an empty list.
     */
    private fun queryAll(s: String, _connection: SQLiteConnection): List<Notification2> {
        val _stmt = _connection.prepare(s)
        try {
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfModifiedAt = getColumnIndexOrThrow(_stmt, "modified_at")
            val _columnIndexOfUrl = getColumnIndexOrThrow(_stmt, "url")
            val _columnIndexOfIsRead = getColumnIndexOrThrow(_stmt, "is_read")
            val _result = mutableListOf<Notification2>()
            while (_stmt.step()) {
                val _item: Notification2
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpTitle: String?
                if (_stmt.isNull(_columnIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                }
                val _tmpModifiedAt: Long
                _tmpModifiedAt = _stmt.getLong(_columnIndexOfModifiedAt)
                val _tmpUrl: String?
                if (_stmt.isNull(_columnIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                }
                // The constructor takes four values, so isRead is assigned after it.
                _item = Notification2(_tmpId, _tmpTitle, _tmpModifiedAt, _tmpUrl)
                val _tmpIsRead: Boolean
                // Any nonzero value counts as read, so both 1 and 2 give true.
                _tmpIsRead = _stmt.getLong(_columnIndexOfIsRead).toInt() != 0
                _item.isRead = _tmpIsRead
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Maps rows exactly as queryAll does, and only the SQL passed in differs.
     */
    private fun queryUnread(s: String, _connection: SQLiteConnection): List<Notification2> {
        val _stmt = _connection.prepare(s)
        try {
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfModifiedAt = getColumnIndexOrThrow(_stmt, "modified_at")
            val _columnIndexOfUrl = getColumnIndexOrThrow(_stmt, "url")
            val _columnIndexOfIsRead = getColumnIndexOrThrow(_stmt, "is_read")
            val _result = mutableListOf<Notification2>()
            while (_stmt.step()) {
                val _item: Notification2
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpTitle: String?
                if (_stmt.isNull(_columnIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                }
                val _tmpModifiedAt: Long
                _tmpModifiedAt = _stmt.getLong(_columnIndexOfModifiedAt)
                val _tmpUrl: String?
                if (_stmt.isNull(_columnIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                }
                _item = Notification2(_tmpId, _tmpTitle, _tmpModifiedAt, _tmpUrl)
                val _tmpIsRead: Boolean
                _tmpIsRead = _stmt.getLong(_columnIndexOfIsRead).toInt() != 0
                _item.isRead = _tmpIsRead
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * The id is bound to the single placeholder before stepping. step() is called once because id
     * is the primary key, so at most one row can match, and a false result means no match and a
     * null return.
     */
    private fun queryById(s: String, l1: Long, _connection: SQLiteConnection): Notification2? {
        val _stmt = _connection.prepare(s)
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, l1)
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfModifiedAt = getColumnIndexOrThrow(_stmt, "modified_at")
            val _columnIndexOfUrl = getColumnIndexOrThrow(_stmt, "url")
            val _columnIndexOfIsRead = getColumnIndexOrThrow(_stmt, "is_read")
            val _result: Notification2?
            if (_stmt.step()) {
                val _item: Notification2
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpTitle: String?
                if (_stmt.isNull(_columnIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                }
                val _tmpModifiedAt: Long
                _tmpModifiedAt = _stmt.getLong(_columnIndexOfModifiedAt)
                val _tmpUrl: String?
                if (_stmt.isNull(_columnIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                }
                _item = Notification2(_tmpId, _tmpTitle, _tmpModifiedAt, _tmpUrl)
                val _tmpIsRead: Boolean
                _tmpIsRead = _stmt.getLong(_columnIndexOfIsRead).toInt() != 0
                _item.isRead = _tmpIsRead
                _result = _item
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
