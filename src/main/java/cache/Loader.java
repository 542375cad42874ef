/*
 * Supplies the value for a cache miss and may throw to the caller.
 */
package cache;

import android.content.Context;

public interface Loader<T> {

    T load(Context context) throws Exception;
}
