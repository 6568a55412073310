@file:JvmName("SqlUtils")

package app.sqlite

import android.database.SQLException
import androidx.sqlite.SQLiteConnection

/*
 * =============================================================================
 * UTILITAS SQL
 * =============================================================================
 * Kumpulan fungsi utilitas untuk operasi SQL.
 */

/**
 * Mengeksekusi penyataan SQL.
 *
 * Fungsi ini menggunakan [SQLiteConnection.prepare] untuk membuat penyataan,
 * dan kemudian segera mengeksekusinya dengan [SQLiteStatement.step].
 * Penyataan selalu ditutup setelahnya.
 *
 * @receiver Instans [SQLiteConnection] yang digunakan untuk mengeksekusi penyataan.
 * @param sql Penyataan SQL yang akan dieksekusi.
 */
fun SQLiteConnection.executeSql(sql: String) {
    // The statement is stepped only once, so rows after the first are never read; `use` closes it
    // even when `step` throws.
    prepare(sql).use { it.step() }
}

/**
 * Melemparkan [SQLException] dengan pesan kesalahan yang mencakup kode hasil dan pesan detail dari SQLite.
 *
 * @param resultCode Kode hasil kesalahan dari SQLite.
 * @param message Pesan kesalahan detail dari SQLite (opsional).
 * @throws SQLException Selalu melemparkan pengecualian ini.
 */
fun throwSqlError(resultCode: Int, message: String?): Nothing {
    // A null message is left out entirely. For example, resultCode 1 with a null message gives
    // "Error code: 1", and with "x" gives "Error code: 1, message: x".
    val statusMessage = buildString {
        append("Error code: $resultCode")
        if (message != null) {
            append(", message: $message")
        }
    }

    throw SQLException(statusMessage)
}
