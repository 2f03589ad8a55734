/*
 * Application subclass that keeps process-wide state in static fields: login data, the current app
 * id, the parsed app.xml config and one shared media player. onCreate restores the login fields
 * from the private login preferences, and saveLoginInfo writes them back. The file helpers build
 * every path from username and appid, so both must be set before any of them is called.
 */
package com.wellario.seattleclouds;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class App extends Application
{
    // true: this client lists the signed-in user's apps and downloads the chosen one;
    // false: a published app that bundles its content under assets/app/
    public static boolean isSeattleClouds = true;
    public static boolean syncDisabled = false;

    public static boolean isAuthenticated = false;
    public static String username;
    public static String password;
    public static String appid;
    public static MyAppConfig appConfig;
    public static AppMediaPlayer mediaPlayer;
    public static String internalFileContentProviderUri = "content://com.wellario.seattleclouds.files";

    private static final String PREFS = "login";

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The current static values serve as defaults, so a key never saved leaves the field as it
        // was.
        isAuthenticated = prefs.getBoolean("isAuthenticated", isAuthenticated);
        username = prefs.getString("username", username);
        password = prefs.getString("password", password);
        // Created once per process and reached through App.mediaPlayer, so any screen can stop
        // what another started.
        mediaPlayer = new AppMediaPlayer(this);
    }

    public void saveLoginInfo() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
            .putBoolean("isAuthenticated", isAuthenticated)
            .putString("username", username)
            .putString("password", password)
            .commit();
    }

    // The folder that holds the files of the current app
    public String getAppFilePath() {
        // For username demo and appid tour this is the files folder plus /demo.tour; a null part
        // becomes the text null.
        return getFilesDir() + "/" + username + "." + appid;
    }

    public String getAppFileURL( String name ) {
        // Gives a file URL for the same path that getAppFileStream opens.
        return "file://" + getAppFilePath() + "/" + name;
    }

    public InputStream getAppFileStream( String name ) throws FileNotFoundException {
        return new FileInputStream( getAppFilePath() + "/" + name );
    }
}
