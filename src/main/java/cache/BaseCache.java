/*
 * Read-through cache skeleton: get returns the subclass's stored value, or on a miss asks the
 * fallback cache, or the loader if there is none, then stores and returns that result. get and
 * clear are both synchronized on the instance, so one miss loads at a time per instance.
 */
package cache;

import android.content.Context;

public abstract class BaseCache<T> implements Cache<T> {

    private final Cache<T> fallback;

    public BaseCache() {
        this(null);
    }

    public BaseCache(Cache<T> fallback) {
        this.fallback = fallback;
    }

    @Override
    public final synchronized T get(Context context, Loader<T> loader) throws Exception {
        T obj = read(context);
        if (obj == null) {
            if (fallback != null) {
                obj = fallback.get(context, loader);
            } else {
                obj = loader.load(context);
            }
            // A null result throws NullPointerException here, so nothing is stored and get never
            // returns null from a miss.
            writeNonNull(context, obj);
        }
        return obj;
    }

    @Override
    public final synchronized void clear(Context context) {
        evict(context);
    }

    private void writeNonNull(Context context, T obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            write(context, obj);
        }
    }

    protected abstract void write(Context context, T obj);

    protected abstract void evict(Context context);

    protected abstract T read(Context context);
}
