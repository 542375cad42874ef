/*
 * Shows a wait dialog while an order request is pending. onPreExecute opens the dialog on the UI
 * thread. doInBackground only waits, polling every 100 ms until the task is cancelled or
 * TIMEOUT_MS has passed. The caller cancels the task when the reply comes, and onCancelled closes
 * the dialog. If nothing cancels it, onPostExecute closes the dialog and shows a timeout toast.
 * The activity is held weakly, so a pending task does not keep a closed screen alive.
 */
package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Wait indicator beside an order request: shows a progress dialog until the caller cancels the
 * task (a reply arrived), or toasts a timeout after TIMEOUT_MS.
 */
public class QueryTask extends AsyncTask<Void, Void, Void> {
    private static final long TIMEOUT_MS = 20000;

    private final WeakReference<Activity> activityRef;
    private ProgressDialog dialog;

    public QueryTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        Activity activity = activityRef.get();
        if (activity != null) {
            // The dialog is indeterminate and cannot be dismissed by the user, so only
            // cancellation or the timeout closes it.
            dialog = ProgressDialog.show(activity, null, "正在获取订单…", true, false);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!isCancelled() && System.currentTimeMillis() < end) {
            try {
                // The short sleep means a cancel takes effect within about 100 ms. If the thread
                // is interrupted, as cancel(true) does, the wait ends at once.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        closeDialog();
    }

    @Override
    protected void onPostExecute(Void result) {
        closeDialog();
        Activity activity = activityRef.get();
        // A finishing activity can no longer show the toast usefully, so the timeout message is
        // skipped there.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, "通信超时，请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already gone, so a second close does
        // nothing.
        dialog = null;
    }
}
