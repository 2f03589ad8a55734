/*
 * Receives a response from Requester on the main thread, a 503 one when the request failed.
 */
package com.wellario.util.asyncrequester;

import org.apache.http.HttpResponse;

public interface ResponseListener
{
    void onResponseReceived( HttpResponse response );
}
