/*
 * Runs doInBackground on a shared thread pool between onPreExecute on the calling thread and
 * onPostExecute posted to the main thread. Each task runs once, moving from PENDING through
 * RUNNING to FINISHED. Cancelling only sets a flag, which is checked after onPreExecute and again
 * before the result is delivered.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task in the manner of AsyncTask: onPreExecute on the calling thread,
 * doInBackground on a pool thread, onPostExecute on the main thread. A task cancelled before it
 * runs does no work; one cancelled while running skips onPostExecute.
 */
public abstract class AppTask<Params, Progress, Result> {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * One cached pool is shared by every task; idle threads are reused and new ones are made as
     * needed.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile TaskStatus status = TaskStatus.PENDING;
    public volatile boolean cancelled;

    public TaskStatus getStatus() {
        return status;
    }

    /**
     * Only sets the flag and always returns true. A running doInBackground is never interrupted,
     * whatever the argument.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @SafeVarargs
    public final AppTask<Params, Progress, Result> execute(final Params... params) {
        if (status != TaskStatus.PENDING) {
            // A second execute call always throws, even after the task has finished.
            throw new IllegalStateException("A task runs only once");
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        // A cancel made inside onPreExecute stops the task before any background work.
        if (cancelled) {
            status = TaskStatus.FINISHED;
            return this;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked on the main thread, so a cancel made before delivery
                            // suppresses onPostExecute.
                            if (!cancelled) {
                                onPostExecute(result);
                            }
                        } finally {
                            // In finally, so the status becomes FINISHED even when onPostExecute
                            // throws.
                            status = TaskStatus.FINISHED;
                        }
                    }
                });
            }
        });
        return this;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }
}
