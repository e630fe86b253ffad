package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread, one task after another (AsyncTask's serial executor), and the other steps
 * on the main thread.
 */
public abstract class BackgroundTask
{

    public interface TaskCallback
    {
        int FINISHED = 1;
    }

    /** TaskCallback.FINISHED once onPostExecute has run, 0 until then. */
    public volatile int status;

    protected void onPreExecute() { }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object obj) { }

    protected void onCancelled() { }

    public final void execute(Void... params)
    {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected final void onPreExecute()
            {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected final Object doInBackground(Void... voids)
            {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected final void onPostExecute(Object obj)
            {
                BackgroundTask.this.onPostExecute(obj);
                status = TaskCallback.FINISHED;
            }

            @Override
            protected final void onCancelled()
            {
                BackgroundTask.this.onCancelled();
            }
        }.execute(params);
    }
}
