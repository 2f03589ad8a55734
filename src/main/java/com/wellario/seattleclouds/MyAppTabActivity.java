/*
 * Shows a single "Loading" tab while a chain of background tasks prepares the app's content, then
 * rebuilds the tab bar from the parsed configuration. onCreate picks the first step, and each
 * task's finish listener starts the next: init, then sync, then parse, then loadContent.
 * loadContent builds four tabs, each launching a mosaic, feedback or web page activity, with its
 * label and icon taken from config properties. The sync menu item remembers the current tab in a
 * static field and restarts this activity with CLEAR_TOP, which recreates it, so the chain runs
 * again and the tab is restored.
 */
package com.wellario.seattleclouds;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.admob.android.ads.AdManager;
import com.wellario.feedback.FeedbackActivity;
import com.wellario.seattleclouds.asynctasks.AsyncTaskListener;
import com.wellario.seattleclouds.asynctasks.InitContentAsyncTask;
import com.wellario.seattleclouds.asynctasks.ParseAppConfigAsyncTask;
import com.wellario.seattleclouds.asynctasks.SyncContentAsyncTask;
import com.wellario.seattleclouds.mosaic.MosaicActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyAppTabActivity extends TabActivity
{
    private TabHost tabHost;
    private static final String TAG = "MyAppTabActivity";
    /**
     * Static so the value survives the recreation started by the sync menu; loadContent reads it
     * once and resets it to 0.
     */
    private static int selectedTabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        tabHost = getTabHost();
        tabHost.setFocusableInTouchMode(false);
        tabHost.setFocusable(false);

        // A throwaway tab so the TabHost has content while the tasks run; loadContent removes it
        // with clearAllTabs.
        TabHost.TabSpec spec = tabHost.newTabSpec("controls");
        spec.setIndicator("Loading, please wait ...", null);
        spec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return new View(MyAppTabActivity.this);
            }
        });
        tabHost.addTab(spec);
        
        // A missing app.xml with sync allowed counts as a first start and runs init before sync;
        // with sync disabled, the existing files are parsed directly.
        if ( App.isSeattleClouds ) {
            executeSyncContentTask();
        } else {
            File appFile = new File( ((App)getApplication()).getAppFilePath() + "/app.xml" );
            if( ! appFile.exists() && ! App.syncDisabled ) {            
                executeInitContentTask();
            } else {
                if ( ! App.syncDisabled ) {
                    executeSyncContentTask();                
                } else {
                    executeParseAppConfigTask();
                }
            }
        }
    }
    
    private void executeInitContentTask() {
        Log.v(TAG, "First app start, initializing...");
        InitContentAsyncTask at = new InitContentAsyncTask(this);
        at.setAsyncTaskListener( new AsyncTaskListener() {
                public void asyncTaskFinished() {
                    executeSyncContentTask();
                }
            } );
        at.execute();
    }
    
    private void executeSyncContentTask() {
        Log.v(TAG, "Syncing content...");
        SyncContentAsyncTask at = new SyncContentAsyncTask(this);
        at.setAsyncTaskListener( new AsyncTaskListener() {
                public void asyncTaskFinished() {
                    executeParseAppConfigTask();
                }
            } );
        at.execute();
    }
    
    private void executeParseAppConfigTask() {
        Log.v(TAG, "Parsing app config file...");
        ParseAppConfigAsyncTask at = new ParseAppConfigAsyncTask(this);
        at.setAsyncTaskListener( new AsyncTaskListener() {
                public void asyncTaskFinished() {
                    loadContent();
                }
            } );
        at.execute();
    }
    
    /**
     * Runs as the last step of the task chain, after App.appConfig has been filled by the parse
     * task.
     */
    public void loadContent() {
        setupAdMob();
        
        try {
			MyAppConfig config = App.appConfig;        
            this.tabHost = getTabHost();

            tabHost.setCurrentTab(0);
            // The host stays hidden while tabs are rebuilt; if anything throws, the outer catch
            // only logs, so it stays GONE.
            tabHost.setVisibility(View.GONE);
            tabHost.setFocusableInTouchMode(true);
            tabHost.clearAllTabs();

            for (int i=1; i<=4; i++) {
                
		        Intent tabI;
		        // Pages are keyed by file name, e.g. "tab2.html" for i=2; a missing page or any
		        // other page type falls through to a WebView of that file.
		        Page page = config.getPages().get("tab" + i + ".html");
		        if ( page != null && page.getPagetype().equalsIgnoreCase("mosaic") ) {
                    tabI = new Intent().setClass(this, MosaicActivity.class);
                    tabI.putParcelableArrayListExtra("mosaicimages", page.mosaicImages);
                } else if ( page != null && page.getPagetype().equalsIgnoreCase("feedback") ) {
                    tabI = new Intent(this, FeedbackActivity.class);
                    tabI.putParcelableArrayListExtra("feedbackfields", page.fields);
                    tabI.putExtra("headerimage", page.getHeaderimage());
                    tabI.putExtra("pageid", page.getPageid());
                    tabI.putExtra("sendtoaddress", page.getSendtoaddress());
                    tabI.putExtra("submitbutton", page.getSubmitbutton());
                    tabI.putExtra("confirmmessage", page.getConfirmmessage());
                } else {
                    tabI = new Intent().setClass(this, WebViewActivity.class);
                    tabI.putExtra("url", ((App)getApplication()).getAppFileURL("tab" + i + ".html") );
		        }
		
		        Drawable icon = null;
                InputStream is = null;
                try {
                    is = ((App)getApplication()).getAppFileStream( config.getProps().get("tab" + i + "icon") );
                    icon = Drawable.createFromStream(is, "tab" + i + "icon");
                } catch ( IOException ex ) {
                    Log.e(TAG, "loadContent: " + ex.toString(), ex);
                } finally {
                    if ( is != null ) is.close();
                }
		
                TabHost.TabSpec ts = tabHost.newTabSpec("tab" + i + ".html")
                    .setIndicator(config.getProps().get("tab" + i + "text"), icon )
                    .setContent(tabI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                tabHost.addTab(ts);
            }
            
            // Reopens the tab that was showing before a sync; resetting to 0 makes a plain start
            // open the first tab.
            tabHost.setCurrentTab(selectedTabIndex);
            selectedTabIndex = 0;
            tabHost.setFocusableInTouchMode(true);
            tabHost.setFocusable(true);
            tabHost.setVisibility(View.VISIBLE);
       } catch ( Exception ex ) {
    		Log.e(TAG, "loadContent: " + ex.toString(), ex);
       }
    }

    private void syncContent() {
        Intent syncIntent = new Intent(this, MyAppTabActivity.class);
        syncIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(syncIntent);
    }
    
    /**
     * A null or empty publisher ID, or one the AdManager rejects with IllegalArgumentException,
     * falls back to the default ID.
     */
    private void setupAdMob() {
		String admobPubId = App.appConfig.getAdMobPublisherId();
		if (admobPubId == null || admobPubId.length() == 0) {
			Log.v(TAG, "Setting default AdMob Publisher ID");
			AdManager.setPublisherId("YOUR_ADMOB_PUBLISHER_ID");
		} else {
			try {
				Log.v(TAG, "Setting user's AdMob Publisher ID");
				AdManager.setPublisherId(admobPubId);
			} catch (IllegalArgumentException ex) {
				Log.w(TAG, "setupAdMob: " + ex, ex);
				Log.v(TAG, "Setting default AdMob Publisher ID");				
				AdManager.setPublisherId("YOUR_ADMOB_PUBLISHER_ID");
			}
		}

		// Requests from the emulator are marked as test traffic.
		AdManager.setTestDevices(new String[] {
			"emulator",     // Android emulator
		} );

    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = true;
	    // Returning false when sync is disabled means no options menu is shown at all.
	    if (App.syncDisabled) {
	    	result = false;
	    } else {
	    	getMenuInflater().inflate(R.menu.sync, menu);
	    	result = true;
	    }
	    
	    return result;
	}
	
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result;
        switch (item.getItemId()) {
        case R.id.sync:
            // Saved before the restart so the rebuilt tab bar returns to the same tab.
            selectedTabIndex = tabHost.getCurrentTab();
            syncContent();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	protected void onDestroy() {
	    // Stops the shared App.mediaPlayer so audio does not keep playing after the tabs are gone.
	    App.mediaPlayer.stop();
	    super.onDestroy();
	}
}
