/*
 * Base for background tasks that work on the current app's folder. Subclasses do their work in
 * doInBackground; when it ends, onPostExecute tells the optional listener on the main thread.
 */
package com.wellario.seattleclouds.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.wellario.seattleclouds.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AppAsyncTask extends AsyncTask<Void, Void, Void>
{
    protected final App app;
    private AsyncTaskListener listener;

    protected AppAsyncTask( Activity activity ) {
        // Only the application is kept, so the task does not hold on to the activity.
        this.app = (App) activity.getApplication();
    }

    public void setAsyncTaskListener( AsyncTaskListener listener ) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute( Void result ) {
        if ( listener != null ) listener.asyncTaskFinished();
    }

    // Writes the stream into a file of the app folder; the stream stays open
    protected void writeAppFile( InputStream in, String name ) throws IOException {
        File file = new File(app.getAppFilePath(), name);
        // Creates any folders the name holds, such as img for img/a.png.
        file.getParentFile().mkdirs();
        try ( OutputStream out = new FileOutputStream(file) ) {
            byte[] buffer = new byte[8192];
            // Copies until read reports the end; an existing file is overwritten.
            for ( int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
