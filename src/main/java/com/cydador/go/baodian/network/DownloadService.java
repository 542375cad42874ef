/*
 * A Service with no work of its own; onBind returns null, so no client can bind to it.
 */
package com.cydador.go.baodian.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing starts it in this edition; MainActivity only stops it. The update download runs in common.FileDownloadTask. */
public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
