package com.wellario.seattleclouds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellario.util.asyncrequester.Requester;
import com.wellario.util.asyncrequester.ResponseListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class SCMyAppsActivity extends Activity implements ResponseListener
{
    private WebView mWebView;
    /**
     * Hold the typed credentials until the server answers; they reach App only on an "ok" reply.
     */
    public String username;
    public String password;
    
    private static final String TAG = "SCMyAppsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        refresh();
    }
    
    /**
     * Called from onCreate, logout and every response; it sets the layout again each time, so
     * views and listeners are rebound.
     */
    private void refresh()
    {
        if ( App.isAuthenticated ) {
            setContentView(R.layout.myapps);
            Button logoutBtn = findViewById(R.id.logoutBtn);
            logoutBtn.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    App.isAuthenticated = false;
                    ((App)getApplication()).saveLoginInfo(); 
                    SCMyAppsActivity.this.refresh();
                }
            });            

            mWebView = findViewById(R.id.myappsWebView);
            mWebView.setVerticalScrollbarOverlay(true);
            mWebView.setInitialScale(getScale());
            mWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    int hittype = view.getHitTestResult().getType();
                    if ( hittype != WebView.HitTestResult.ANCHOR_TYPE && 
                         hittype != WebView.HitTestResult.IMAGE_ANCHOR_TYPE &&
                         hittype != WebView.HitTestResult.IMAGE_TYPE &&
                         hittype != WebView.HitTestResult.SRC_ANCHOR_TYPE &&
                         hittype != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ) {
                         view.loadUrl(url);
                    } else if( url.startsWith("app://") ) {
                        startApp( url );
                    }
                    return true;
                }
            });
            // The page is chosen by the stored App.username, not by the form fields.
            mWebView.loadUrl("http://apps.example/myapps.aspx?username=" + urlEncode(App.username) );         
        } else {
            setContentView(R.layout.login);
            EditText usernameEdit = findViewById(R.id.usernameTextEdit);
            usernameEdit.setText(App.username);
            EditText passwordEdit = findViewById(R.id.passwordTextEdit);
            passwordEdit.setText(App.password);

            Button loginBtn = findViewById(R.id.loginBtn);
            loginBtn.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    username = 
                        ((EditText)findViewById(R.id.usernameTextEdit)).getText().toString();
                    password = 
                        ((EditText)findViewById(R.id.passwordTextEdit)).getText().toString();
                    
                    // Hide virtual keyboard
                    InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Assumes a view has focus; the login button was just pressed, so
                    // getCurrentFocus is taken to be non-null.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
                        InputMethodManager.HIDE_NOT_ALWAYS);                    
                    
                    HttpGet get = new HttpGet("http://apps.example/auth.ashx?username=" + urlEncode(username) + 
                        "&password=" + urlEncode(password));
                    Requester.sendRequest( get, SCMyAppsActivity.this );
                }
            });
        }
    }

    // Encodes a value for use as a URL query parameter
    private static String urlEncode( String value ) {
        // String.valueOf turns null into the text "null", so the encoder never receives null.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch ( UnsupportedEncodingException ex ) {
            // If UTF-8 were unsupported, the value would be sent unencoded.
            return text;
        }
    }
    
    public void onResponseReceived( HttpResponse response ) {
        try {
            StringBuilder builder = new StringBuilder();
    
            // readLine drops line breaks, so a body of "OK\r\n" becomes "OK" and still matches
            // "ok" case-insensitively.
            BufferedReader streamReader = new BufferedReader( new InputStreamReader(response.getEntity().getContent()));
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
			    builder.append(inputStr);
    
            String responseText = builder.toString();
            
            if ( responseText.equalsIgnoreCase("ok") )
            {
                App.username = this.username;
                App.password = this.password;
                App.isAuthenticated = true;
               ((App)getApplication()).saveLoginInfo(); 
            }
            else 
            {
                Toast.makeText( this, responseText, 5 ).show();
            }
            refresh();
        } catch ( Exception ex ) {
            Toast.makeText( this, ex.toString(), 5 ).show();
        }
    }
    
    private int getScale(){
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Scales a 320-pixel-wide page to the screen width as a percentage, e.g. 480 px gives 150
        // and 240 px gives 75.
        return (int) (display.getWidth() / 320d * 100d);
    }    
    
    private void startApp( String path ) {
        String[] tokens = path.split("/");
        App.appid = tokens[tokens.length-1];
        Log.v(TAG, "Starting app: " + App.username + "." + App.appid);

        // The new tab activity reads App.appid, set above, to find the app to load.
        Intent intent = new Intent(this, MyAppTabActivity.class);
        startActivity(intent);                
    }

}
