/*
 * Checks that a MemoryCache asks its fallback cache on a miss and calls the loader only when the
 * fallback misses too. It also checks that a loader returning null throws NullPointerException and
 * stores nothing.
 */
package cache;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MemoryCacheTest {
    private int loads;
    /**
     * Each load returns "value" plus a running count, so the text shows how many loads have
     * happened.
     */
    private final Loader<String> loader = context -> "value" + ++loads;

    @Test
    public void missesGoToTheFallbackAndOnlyItsMissesToTheLoader() throws Exception {
        MemoryCache<String> fallback = new MemoryCache<>();
        MemoryCache<String> cache = new MemoryCache<>(fallback);
        assertEquals("value1", cache.get(null, loader));
        assertEquals("value1", cache.get(null, loader));
        cache.clear(null);
        // Clearing only the outer cache refills it from the fallback, so the result is still
        // value1 with no new load.
        assertEquals("value1", cache.get(null, loader));
        fallback.clear(null);
        cache.clear(null);
        assertEquals("value2", cache.get(null, loader));
        assertEquals(2, loads);
    }

    @Test
    public void aNullLoadIsNotStored() throws Exception {
        MemoryCache<String> cache = new MemoryCache<>();
        try {
            cache.get(null, context -> null);
            fail();
        } catch (NullPointerException expected) {
        }
        // The null load stored nothing, so this is the first real load and gives value1.
        assertEquals("value1", cache.get(null, loader));
    }
}
