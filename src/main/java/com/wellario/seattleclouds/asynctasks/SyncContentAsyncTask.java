/*
 * Downloads the current app's files as one zip archive over HTTP and unpacks them into the app
 * folder, in the background. Any I/O failure, a status other than 200 included, is logged as a
 * warning, and files unpacked before it stay in place.
 */
package com.wellario.seattleclouds.asynctasks;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.wellario.seattleclouds.App;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncContentAsyncTask extends AppAsyncTask
{
    private static final String TAG = "SyncContentAsyncTask";

    public SyncContentAsyncTask( Activity activity ) {
        super(activity);
    }

    @Override
    protected Void doInBackground( Void... params ) {
        // Uri.encode escapes the user name and app id so characters such as & or a space cannot
        // break the query.
        String url = "http://apps.example/appfiles.ashx?username=" + Uri.encode(App.username)
            + "&appid=" + Uri.encode(App.appid);
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            if ( response.getStatusLine().getStatusCode() != 200 ) {
                throw new IOException(response.getStatusLine().toString());
            }
            try ( ZipInputStream zip = new ZipInputStream(response.getEntity().getContent()) ) {
                for ( ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    // Folder entries are skipped because writeAppFile makes parent folders itself;
                    // it also leaves the zip stream open, so getNextEntry can go on to the next
                    // file.
                    if ( ! entry.isDirectory() ) writeAppFile(zip, entry.getName());
                }
            }
        } catch ( IOException ex ) {
            Log.w(TAG, "Sync failed, keeping the app's files: " + url + ": " + ex);
        }
        return null;
    }
}
