/*
 * Implements the random operations by fetching the calling thread's ThreadLocalRandom on each
 * call, so no generator state is shared between threads.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

// Random source backed by the calling thread's ThreadLocalRandom.
public class ThreadLocalRandomSource : ib.a_2() {
    override fun b(): Random = ThreadLocalRandom.current()
    /**
     * Bounds follow ThreadLocalRandom: from is inclusive, until is exclusive, and from must be
     * below until or IllegalArgumentException is thrown.
     */
    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
