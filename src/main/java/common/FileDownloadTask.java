/*
 * Runs as an AsyncTask: onPreExecute shows the dialog on the main thread, and doInBackground
 * streams the file to disk, publishing percentages that onProgressUpdate shows. Then either
 * onPostExecute or, after a cancel, onCancelled dismisses the dialog. The dialog's cancel listener
 * cancels the task, so backing out of a non-forced download stops it.
 */
package common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the update package (params: url, directory) with a progress dialog, then hands it to
 * the package installer. A forced update can't be cancelled and finishes the activity at the end,
 * whatever the outcome.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, File> {
    private final Activity activity;
    private final boolean force;
    private ProgressDialog dialog;

    public FileDownloadTask(Activity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载更新…");
        dialog.setMax(100);
        // A forced update can't be dismissed with back or an outside touch.
        dialog.setCancelable(!force);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancel(true);
            }
        });
        dialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        String name = Uri.parse(params[0]).getLastPathSegment();
        // The file is named after the URL's last path segment, or update.apk when the URL has
        // none.
        File file = new File(params[1], name == null || name.isEmpty() ? "update.apk" : name);
        try {
            URLConnection connection = new URL(params[0]).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // done is a long so done × 100 can't overflow: for example 500,000 of 2,000,000
                // bytes gives 25.
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (isCancelled()) {
                        // Throwing joins the failure path below, so the partial file is deleted.
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Without a content length the bar stays at 0.
                    if (length > 0) {
                        publishProgress((int) (done * 100 / length));
                    }
                }
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed or cancelled download leaves no partial file behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        dialog.dismiss();
        if (file != null) {
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(install);
        } else {
            Toast.makeText(activity, "下载更新失败，请稍后重试！", Toast.LENGTH_LONG).show();
        }
        // Finishing follows both outcomes, so a forced update never returns to the activity.
        if (force) {
            activity.finish();
        }
    }

    @Override
    protected void onCancelled(File file) {
        // AsyncTask calls this instead of onPostExecute once cancelled.
        dialog.dismiss();
        if (force) {
            activity.finish();
        }
    }
}
