package com.wellario.seattleclouds.asynctasks;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

// First start of a published app: copies the files bundled under assets/app/ into the app folder
public class InitContentAsyncTask extends AppAsyncTask
{
    private static final String TAG = "InitContentAsyncTask";

    public InitContentAsyncTask( Activity activity ) {
        super(activity);
    }

    @Override
    protected Void doInBackground( Void... params ) {
        try {
            for ( String name : app.getAssets().list("app") ) {
                InputStream in = app.getAssets().open("app/" + name);
                try {
                    writeAppFile(in, name);
                } finally {
                    in.close();
                }
            }
        } catch ( IOException ex ) {
            Log.e(TAG, "doInBackground: " + ex, ex);
        }
        return null;
    }
}
