/*
 * Copies each file under the app asset folder to the same name in the app folder, in the
 * background.
 */
package com.wellario.seattleclouds.asynctasks;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

// Copies the files bundled under assets/app/ into the app folder
public class InitContentAsyncTask extends AppAsyncTask
{
    private static final String TAG = "InitContentAsyncTask";

    public InitContentAsyncTask( Activity activity ) {
        super(activity);
    }

    @Override
    protected Void doInBackground( Void... params ) {
        try {
            // Only the entries directly under app are listed; the first read or write error stops
            // the copy and leaves the files written so far.
            for ( String name : app.getAssets().list("app") ) {
                try ( InputStream in = app.getAssets().open("app/" + name) ) {
                    writeAppFile(in, name);
                }
            }
        } catch ( IOException ex ) {
            Log.e(TAG, "doInBackground: " + ex, ex);
        }
        return null;
    }
}
