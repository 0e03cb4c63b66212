/*
 * A base for presenters that run one ApiParser task at a time; cancelTask stops an unfinished task
 * and always clears the reference.
 */
package net.norderio.androidapps.ui.presenters;

import android.os.AsyncTask;

import net.norderio.androidapps.data.net.ApiParser;

public abstract class TaskPresenter {

    protected ApiParser task;

    public abstract void start();

    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        task = null;
    }

}
