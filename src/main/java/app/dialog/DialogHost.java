/*
 * Pairs a context with at most one current dialog, null until one is built; HostDialog is an inner
 * class, so each instance keeps a reference to its host.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds the dialog that ShowDialogTask creates on first use and DismissDialogTask closes.
 */
class DialogHost {
    final Context context;
    Dialog dialog;

    DialogHost(Context context) {
        this.context = context;
    }

    class HostDialog extends Dialog {
        HostDialog(Context context) {
            super(context);
        }
    }
}
