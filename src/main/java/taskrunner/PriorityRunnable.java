/*
 * Runnable that lowers the running thread to background priority, then calls the subclass's onRun.
 */
package taskrunner;

import android.os.Process;

public abstract class PriorityRunnable implements Runnable {

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        onRun();
    }

    protected abstract void onRun();
}
