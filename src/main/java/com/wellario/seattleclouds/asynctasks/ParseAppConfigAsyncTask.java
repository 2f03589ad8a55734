/*
 * Parses app.xml from the app folder in the background and publishes the result as App.appConfig.
 */
package com.wellario.seattleclouds.asynctasks;

import android.app.Activity;
import android.util.Log;

import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.MyAppConfig;

import java.io.InputStream;

// An unreadable app.xml leaves the config empty
public class ParseAppConfigAsyncTask extends AppAsyncTask
{
    private static final String TAG = "ParseAppConfigAsyncTask";

    public ParseAppConfigAsyncTask( Activity activity ) {
        super(activity);
    }

    @Override
    protected Void doInBackground( Void... params ) {
        MyAppConfig config = new MyAppConfig();
        try ( InputStream in = app.getAppFileStream("app.xml") ) {
            config.parse(in);
        } catch ( Exception ex ) {
            Log.e(TAG, "doInBackground: " + ex, ex);
        }
        // Published even after an error, so props and pages read before a parse failure stay in
        // the config.
        App.appConfig = config;
        return null;
    }
}
