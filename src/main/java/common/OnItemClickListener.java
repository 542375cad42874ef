/*
 * Callback that ItemClickTouchListener uses to report which item was tapped.
 */
package common;

import android.view.View;

/** Told which item of a list or grid was tapped. */
public interface OnItemClickListener {

    /**
     * position is the adapter position of view when the tap was seen.
     */
    void onItemClick(View view, int position);
}
