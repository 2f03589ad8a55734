/*
 * Shows one app page in a WebView, chosen by the "url" extra, and sends links and taps from it to
 * other screens or apps. onCreate adds ads from the page's config and sets up the WebView with its
 * listeners. It then loads either YouTube-rewritten HTML or the URL itself; that HTML comes from
 * app files or is fetched on a worker thread. Link clicks pass through MyWebViewClient into
 * newPage, which turns custom schemes, mosaic and feedback pages, and plain pages into intents.
 * Touch and D-pad listeners open YouTube thumbnails as watch URLs, and downloads go to a viewer
 * app before the activity finishes. The shared state is mWebView and the static App.appConfig page
 * map.
 */
package com.wellario.seattleclouds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.wellario.feedback.FeedbackActivity;
import com.wellario.seattleclouds.mosaic.MosaicActivity;
import com.wellario.util.YouTubeEmbedProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WebViewActivity extends Activity {

	private static final String TAG = "WebViewActivity";
	/**
	 * Set by setupWebView. It is null before that, so anything that touches it must run after
	 * setupWebView.
	 */
	private WebView mWebView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pageUrl = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The "url" extra is required. Without extras, or without this key, the activity
			// finishes at once and shows nothing.
			pageUrl = extras.getString("url");
		}

		if (pageUrl == null) {
			finish();
			return;
		}

		// The layout must be in place before setupAdViews and setupWebView, since both look up
		// views in it.
		setContentView(R.layout.webview);

        setupAdViews(pageUrl);

		// Must come before processYouTubeEmbeds, which changes mWebView's settings and may load
		// into it from a worker thread.
		setupWebView();

        String processedPageHtml = processYouTubeEmbeds(pageUrl);
        if (processedPageHtml == null) {
			loadHTMLFile(pageUrl);
        } else {
	        // Uses pageUrl both as the base and as the history URL, so relative links in the
	        // rewritten HTML resolve against the page's own location. When the network path was
	        // taken, this loads "" for now.
	        mWebView.loadDataWithBaseURL(pageUrl, processedPageHtml, null, "UTF-8", pageUrl);
        }

	}

    /**
     * Returns the rewritten HTML for .html/.htm and reader pages. Otherwise, or on any read error,
     * it returns null and the page is loaded by URL. The file is looked up by its last path
     * segment among app files first, then fetched from the network off the UI thread: the page
     * stays blank ("") until it is shown, or loaded by URL on a read error.
     */
    private String processYouTubeEmbeds(String pageUrl) {
        String processedPageHtml = null;
        if (Build.VERSION.SDK_INT >= 999) {
            mWebView.getSettings().setPluginsEnabled(true);
        } else if (pageUrl.endsWith("html") || pageUrl.endsWith("htm") || pageUrl.contains("reader.ashx?itemid=")) {
            try {
                String fileName = pageUrl.substring(pageUrl.lastIndexOf("/") + 1);
                InputStream in = ((App) getApplication()).getAppFileStream(fileName);
                processedPageHtml = YouTubeEmbedProcessor.process(in);
            } catch (FileNotFoundException e) {
                Log.i(TAG, "onCreate: File not found on device " + pageUrl + "\nTrying to load from the Internet");
                new Thread() {
                    public void run() {
                        String html = null;
                        try {
                            html = YouTubeEmbedProcessor.process(new URL(pageUrl).openStream());
                        } catch (MalformedURLException e1) {
                            Log.w(TAG, "onCreate: malformed file url " + pageUrl);
                        } catch (IOException e1) {
                            Log.e(TAG, "onCreate", e1);
                        }
                        final String fetched = html;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A fetch error leaves fetched null, so the WebView falls back to
                                // loading the page by URL.
                                if (fetched == null) loadHTMLFile(pageUrl);
                                else mWebView.loadDataWithBaseURL(pageUrl, fetched, null, "UTF-8", pageUrl);
                            }
                        });
                    }
                }.start();
                // Returns a non-null "" so onCreate does not also load the URL while the worker
                // thread is still fetching.
                processedPageHtml = "";
            } catch (IOException e) {
                Log.e(TAG, "onCreate", e);
            }
        }
        return processedPageHtml;
    }


    private void setupAdViews(String pageUrl) {
        // The page id is the last path segment of the URL. If it is not a key in the config, no
        // ads are added.
        String pageId = pageUrl.substring(pageUrl.lastIndexOf("/") + 1);
        Page page = App.appConfig.getPages().get(pageId);
        if (page != null) {
            LinearLayout layout = findViewById(R.id.web_view_layout);
            // Ad type 1 is AdMob
            if(page.getTopAdType() == 1) {
                Log.v(TAG, "Showing AdMob ad at the top");
                AdView adView = (AdView)getLayoutInflater().inflate(R.layout.admob_ad, layout, false);
                // Inserting at index 0 puts the ad above the web view. The bottom ad below is
                // appended last, so it ends up under it.
                layout.addView(adView, 0);
                adView.requestFreshAd();
            }
            if(page.getBottomAdType() == 1) {
                Log.v(TAG, "Showing AdMob ad at the bottom");
                AdView adView = (AdView) getLayoutInflater().inflate(R.layout.admob_ad, layout, false);
                layout.addView(adView);
                adView.requestFreshAd();
            }
        }
    }

    private void setupWebView() {
		mWebView = findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setInitialScale(getScale());
        mWebView.setDownloadListener(new WebViewDownloadListener());
        mWebView.setOnTouchListener(new WebViewTouchListener());
        mWebView.setOnKeyListener(new WebViewKeyListener());

		// This client claims every navigation, so link clicks reach newPage or an explicit loadUrl
		// rather than loading on their own.
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	private int getScale(){
		// Scales the page as if it were laid out for a 320-pixel-wide screen. A 480-pixel display
		// gives 480 / 320 * 100 = 150 percent, and a 320-pixel display gives 100.
		return (int) (getScreenWidth() / 320d * 100d);
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth(); // deprecated
	}

	private void loadHTMLFile(final String path) {
		mWebView.loadUrl(path);
	}

	protected class MyWebViewClient  extends WebViewClient {

		private static final String TAG = "WebViewActivity.MyWebViewClient";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The hit-test result describes what was under the last touch. Its type decides
			// whether the URL opens externally, in this WebView, or through newPage.
			WebView.HitTestResult hr = view.getHitTestResult();
			String extra = hr.getExtra();
            Log.v(TAG, "shouldOverrideUrlLoading: url = " + url);
            Log.v(TAG, " -> shouldOverrideUrlLoading: type = " + hr.getType() + "; extra = " + extra);
            int hit = hr.getType();

            // Check for youtube thumbnails images in embedded video and open the video in Youtube app
            if (hit == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && extra.startsWith("http://img.youtube.com/vi/")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (hit == WebView.HitTestResult.PHONE_TYPE || hit == WebView.HitTestResult.EMAIL_TYPE || hit == WebView.HitTestResult.GEO_TYPE) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (hit == WebView.HitTestResult.UNKNOWN_TYPE) {
                // Unknown hits, such as navigation not tied to a tapped element, stay in this
                // WebView. PDFs and file: URLs still go to newPage.
                if (url.endsWith(".pdf") || url.startsWith("file:")) {
                    newPage(url);
                } else {
                    view.loadUrl(url);
                }
            } else {
                newPage(url);
            }
			// Always returns true, because every branch above has already handled the URL itself.
			return true;
		}
	}

    protected class WebViewTouchListener implements View.OnTouchListener {

        /**
         * After this many moves within the touch sequence, the touch no longer counts as a click.
         */
        private final int moveCountThreshold = 5;
        private boolean isClick = true;
        private int moveCount = 0;

        public boolean onTouch(View v, MotionEvent event) {
            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
            String extra = hr.getExtra();
            if (event.getAction( )== MotionEvent.ACTION_DOWN) {
                isClick = true;
            } else if (event.getAction( ) == MotionEvent.ACTION_MOVE) {
                // The old value is compared before it is incremented, so the seventh MOVE event
                // flips isClick to false and resets the count. A DOWN event does not reset
                // moveCount, so the count can carry over between gestures.
                if (moveCount++ > moveCountThreshold) {
                    moveCount = 0;
                    isClick = false;
                }
            }
            // Only an UP event can open a video. Returning false for other events lets the WebView
            // keep handling scrolling and taps.
            if (event.getAction( )!= MotionEvent.ACTION_UP) {
                return false;
            }

            // Handle tapping on embedded Youtube thumbnails
            if (extra!= null && extra.startsWith("http://i.ytimg.com/vi/") && isClick) {
                String[] parts = extra.split("\\/");
                String vid = parts[4];

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + vid));
                v.getContext().startActivity(i);

                return true;
            }

            return false;
        }
    }


	protected class WebViewKeyListener implements View.OnKeyListener {

        public boolean onKey(View v, int keyCode, KeyEvent event) {

            WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
            String extra = hr.getExtra();
            // 'OK' (the D-pad centre) got pressed
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Handle embedded Youtube thumbnails and mobile (m.youtube.com) Youtube videos
                if (extra != null && extra.startsWith("http://i.ytimg.com/vi/")) {
                    // Uses the same split as the touch listener, where index 4 is the video id.
                    String[] parts = extra.split("\\/");
                    String vid = parts[4];
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+vid));
                    v.getContext().startActivity(i);

                    return true;
                } else if (extra != null && extra.startsWith("http://m.youtube.com/#/watch")) {
                    // Takes the v parameter as the video id, e.g. "...#/watch?xl=1&v=abc" gives "abc".
                    String vid = Uri.parse(extra.replace("#/", "")).getQueryParameter("v");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+vid));
                    v.getContext().startActivity(i);
                    return true;

                }
            }
            // Other keys, and D-pad presses on anything that is not a YouTube link, are left to
            // the WebView.
            return false;
        }
    }

	protected class WebViewDownloadListener implements DownloadListener {

		private static final String TAG = "WebViewActivity.WebViewDownloadListener";

		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (url.startsWith("file:///android_asset/")) {
				url = App.internalFileContentProviderUri + url.substring(22);
			} else if (url.startsWith("file://")) {
				// Removes the first six characters, "file:/", and appends the rest to the provider
				// URI.
				url = App.internalFileContentProviderUri + url.substring(6);
			}
			Log.v(TAG, "onDownloadStart: original mimeType = " + mimetype); 

		    if (mimetype.startsWith("audio/")) {
		    	mimetype = "audio/*";
		    } else if (mimetype.startsWith("video/")) {
		    	mimetype = "video/*";
		    }
			intent.setDataAndType(Uri.parse(url), mimetype);
			Log.v(TAG, "onDownloadStart: mimeType = " + mimetype + "; url = " + url); 
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "onDownloadStart: Couldn't find activity to view url " + url + " of mimeType: " + mimetype);
			} finally {
				// The activity finishes whether or not a viewer was found.
				finish();
			}
		}
	}


	private static boolean isInsideFolder(String base, String path) {
		try {
			// Both paths are made canonical, which resolves ".." segments and symbolic links
			// before they are compared.
			String basePath = new File(base + "/").getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			// Adding the separator keeps a sibling folder such as "/data/app2" from matching a
			// base of "/data/app".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void newPage(String url) {
		String pageId = url;
		if (url.indexOf("/") != -1) {
			pageId = url.substring(url.lastIndexOf("/")+1);
		}
		if (pageId.indexOf("?") != -1) {
			pageId = pageId.substring(0, pageId.indexOf("?"));
		}
		Log.v(TAG, "showing new page with id: " + pageId);
		Page thePage = App.appConfig.getPages().get(pageId);
		// The scheme checks come before the page-type checks, so a scheme URL is never looked up
		// as a mosaic or feedback page.
		if (url.startsWith("sendmail:")) {
			String address = url.replaceFirst("sendmail:", "").trim();
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("plain/text");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				sendIntent.putExtra(Intent.EXTRA_TEXT, ""); 
				startActivity(Intent.createChooser(sendIntent, "Send mail..."));
			} catch (Exception e) {
				Log.e(TAG, "Failed to send mail", e);
			}
		} else if (url.startsWith("map://")) {
			String addressurl = "geo:0,0?q=" + url.substring(6); 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(addressurl));
			startActivity(intent);

		} else if (url.startsWith("latlong://")) {
			String addressurl = "geo:" + url.substring(10);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(addressurl));
			startActivity(intent);

		} else if (url.startsWith("google.streetview:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        } else if (url.startsWith("sound://")) {
            String fileName = url.substring(8);
            Log.v(TAG, "Playing audio file: " + fileName);
            App.mediaPlayer.playAudioFile(fileName);

        } else if (url.startsWith("movie://")) {
			String appFilePath = ((App)getApplication()).getAppFilePath();
			String relPath = appFilePath + "/" + url.substring(8);
			// The path is checked both as written and after percent-decoding. If either form falls
			// outside the app's file folder, the method logs and opens nothing.
			if (!isInsideFolder(appFilePath, relPath) || !isInsideFolder(appFilePath, Uri.decode(relPath))) {
				Log.w(TAG, "movie: path outside of app files " + url);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse(App.internalFileContentProviderUri + relPath), "video/*");
			startActivity(intent);

		} else if(url.startsWith("xaudio://")) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String uri = url.substring(9);
			Log.v(TAG, "xaudio url = " + url);
			viewIntent.setDataAndType(Uri.parse(uri), "audio/*");
			try {
				startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "xaudio: Couldn't find activity to view url " + url + " of mimeType: audio/*");
			}

		} else if(url.startsWith("xvideo://")) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String uri = url.substring(9);
			Log.v(TAG, "xvideo url = " + url);
			viewIntent.setDataAndType(Uri.parse(uri), "video/*");
			try {
				startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "xvideo: Couldn't find activity to view url " + url + " of mimeType: video/*");
			}

		} else if(url.startsWith("external://")) {
			String webUrl = url.replaceFirst("external", "http");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(webUrl));
			startActivity(intent);

		} else if (thePage != null && thePage.getPagetype().equalsIgnoreCase("mosaic")) {

			Intent intent = new Intent(this, MosaicActivity.class);
			intent.putParcelableArrayListExtra("mosaicimages", thePage.mosaicImages);
			startActivity(intent);

		} else if (thePage != null && thePage.getPagetype().equalsIgnoreCase("feedback")) {

			Intent intent = new Intent(this, FeedbackActivity.class);

			intent.putParcelableArrayListExtra("feedbackfields", thePage.fields);
			intent.putExtra("headerimage", thePage.getHeaderimage());
			intent.putExtra("pageid", thePage.getPageid());
			intent.putExtra("sendtoaddress", thePage.getSendtoaddress());
			intent.putExtra("submitbutton", thePage.getSubmitbutton());
			intent.putExtra("confirmmessage", thePage.getConfirmmessage());
			startActivity(intent);

		} else {
			// Any other URL opens in a new instance of this activity, which repeats the whole load
			// path in onCreate.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

}
