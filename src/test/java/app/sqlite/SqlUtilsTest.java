/*
 * Runs the SQL helper against a real in-memory SQLite database opened through the Android driver.
 * It then checks that the error helper throws an SQLException whose message joins the code and the
 * text.
 */
package app.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.SQLException;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.driver.AndroidSQLiteDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlUtilsTest {
    @Test
    public void executesStatementsAndReportsErrorCodes() {
        // ":memory:" gives an empty database that vanishes on close, so every run starts with no
        // table and leaves no file.
        SQLiteConnection conn = new AndroidSQLiteDriver().open(":memory:");
        SqlUtils.executeSql(conn, "CREATE TABLE prayer (name TEXT)");
        SqlUtils.executeSql(conn, "INSERT INTO prayer VALUES ('Subuh')");
        SQLiteStatement count = conn.prepare("SELECT count(*) FROM prayer");
        // step() must come before getLong, because the statement has no current row until then;
        // count(*) yields one row.
        count.step();
        assertEquals(1, count.getLong(0));
        count.close();
        conn.close();

        SQLException e = assertThrows(SQLException.class, () -> SqlUtils.throwSqlError(1, "x"));
        assertEquals("Error code: 1, message: x", e.getMessage());
    }
}
