/*
 * Callback that an AppAsyncTask calls on the main thread when it finishes.
 */
package com.wellario.seattleclouds.asynctasks;

public interface AsyncTaskListener
{
    void asyncTaskFinished();
}
