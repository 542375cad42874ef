/*
 * Contract for a cache that fills itself from a Loader and can be cleared.
 */
package cache;

import android.content.Context;

public interface Cache<T> {

    T get(Context context, Loader<T> loader) throws Exception;

    void clear(Context context);
}
