// Stand-in for the AdMob SDK's AdManager (an ad service, not rebuilt): it only keeps what it is given.
package com.admob.android.ads;

public class AdManager
{
    private static String publisherId;

    public static void setPublisherId( String id ) {
        publisherId = id;
    }

    public static String getPublisherId() {
        return publisherId;
    }

    public static void setTestDevices( String[] devices ) {
    }
}
