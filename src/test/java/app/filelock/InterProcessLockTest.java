/*
 * Checks that InterProcessLock holds the file lock for a name only while its block runs, returns
 * the block's result, and releases the lock afterwards so a plain LockFile can take it.
 */
package app.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterProcessLockTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void holdsTheLockFileWhileRunningAndReleasesItAfter() {
        // TemporaryFolder gives a fresh directory for each test, so no lock file is left over from
        // an earlier run.
        String name = new File(tmp.getRoot(), "db/prayer").getPath();
        String result = new InterProcessLock(name, true).withLock(() -> {
            // held: the same file cannot be locked again meanwhile
            assertThrows(IllegalStateException.class, () -> new LockFile(name).acquire());
            return "done";
        }, e -> { throw new AssertionError(e); });
        assertEquals("done", result);

        // Acquiring the lock again after withLock returns shows it was released; while held,
        // acquire throws, as the check inside the block shows.
        LockFile after = new LockFile(name);
        after.acquire();
        after.release();
    }
}
