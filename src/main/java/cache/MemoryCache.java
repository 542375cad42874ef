/*
 * Keeps a single value in a field: read returns it, write replaces it, and evict sets it to null
 * so the next get loads again through BaseCache.
 */
package cache;

import android.content.Context;

public class MemoryCache<T> extends BaseCache<T> {

    private T value;

    public MemoryCache() {
        this(null);
    }

    public MemoryCache(Cache<T> fallback) {
        super(fallback);
    }

    @Override
    protected void evict(Context context) {
        value = null;
    }

    @Override
    protected T read(Context context) {
        return value;
    }

    @Override
    protected void write(Context context, T obj) {
        value = obj;
    }
}
