/*
 * Runs an HTTP GET on a new thread and hands the response to the listener on the main thread. The
 * body is read in full on the worker thread, so the listener can read it without network access; a
 * failure is turned into a 503 response instead of an exception.
 */
package com.wellario.util.asyncrequester;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

public class Requester
{
    public static void sendRequest( final HttpGet get, final ResponseListener listener ) {
        // Bound to the main looper, so the callback reaches the main thread whichever thread calls
        // sendRequest.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                HttpResponse response;
                try {
                    response = new DefaultHttpClient().execute(get);
                    // Buffers the body in memory before the response leaves the worker thread.
                    response.setEntity(new ByteArrayEntity(EntityUtils.toByteArray(response.getEntity())));
                } catch ( Exception ex ) {
                    // The body tells the listener why the request failed
                    response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 503, ex.toString());
                    response.setEntity(new ByteArrayEntity(ex.toString().getBytes()));
                }
                // A final copy, since the Runnable can only capture final locals.
                final HttpResponse result = response;
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onResponseReceived(result);
                    }
                });
            }
        }.start();
    }
}
