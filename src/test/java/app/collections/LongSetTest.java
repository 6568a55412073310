/*
 * Checks that LongSet rejects duplicate values and keeps insertion order, so removing a value
 * shifts the later values down one index.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongSetTest {
    @Test
    public void keepsUniqueValuesInInsertionOrder() {
        LongSet set = new LongSet();
        assertTrue(set.add(5));
        assertTrue(set.add(7));
        assertTrue(set.add(9));
        assertFalse(set.add(5));
        assertEquals(3, set.getSize());

        assertTrue(set.remove(5));
        assertFalse(set.contains(5));
        // Once 5 is removed, 7 moves from index 1 to index 0.
        assertEquals(7, set.get(0));
        assertEquals(9, set.get(1));
        // Only two values remain, so index 2 is out of range and removeAt reports false instead of
        // throwing.
        assertFalse(set.removeAt(2));
        assertTrue(set.removeAt(0));
        assertEquals(9, set.get(0));
        set.clear();
        assertTrue(set.isEmpty());
    }
}
