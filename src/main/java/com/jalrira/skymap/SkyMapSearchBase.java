/*
 * Runs a blocking HTTP GET for an object name and returns the response body when the server
 * answers 200, or null otherwise. Subclasses supply only the URL. The status of the last attempt
 * stays readable through getResultStatus, and abort can cancel a request running on another
 * thread.
 */
package com.jalrira.skymap;

import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class SkyMapSearchBase {

	private static final String LOG_TAG = "SkyMapSearchBase";

    /**
     * Volatile so that abort on another thread sees the request in flight; null when none is
     * running.
     */
    private volatile HttpGet mHttpGet;
    private int mResultStatus =  HttpStatus.SC_SERVICE_UNAVAILABLE;
    
	public SkyMapSearchBase() {
		mHttpGet = null;
	}
	public int getResultStatus(){
		return mResultStatus;
	}
	public void abort(){
		// Copied to a local because the finally block in doSearch may null the field between the
		// check and the call.
		HttpGet httpGet = mHttpGet;
		if(httpGet != null) httpGet.abort();
	}
	protected abstract String makeURLString(String name);
	public String doSearch(String name) {
		
		String url = makeURLString(name);
		String resultXML = null;
		mResultStatus = HttpStatus.SC_SERVICE_UNAVAILABLE;	//前回の検索結果を残さない

		Log.i(LOG_TAG, "url = " + url);
        HttpClient client = new DefaultHttpClient();
        HttpEntity entity = null;
		// If execution throws before a response arrives, the status stays 503 and null is
		// returned; exceptions are only logged.
		try {
            mHttpGet = new HttpGet(url);
            HttpResponse res = client.execute(mHttpGet);
            if(res != null){
            	mResultStatus = res.getStatusLine().getStatusCode();
            	switch(mResultStatus){
            		case HttpStatus.SC_OK:
            		    entity = res.getEntity();
            			resultXML = EntityUtils.toString(entity);
           				break;
            		case HttpStatus.SC_MOVED_PERMANENTLY:
            		case HttpStatus.SC_MOVED_TEMPORARILY:
            		case HttpStatus.SC_NOT_FOUND:
            		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            		case HttpStatus.SC_SERVICE_UNAVAILABLE:
            			Log.w(LOG_TAG, "HttpGetError status = " + mResultStatus);
           				break;
            		default:
            			Log.w(LOG_TAG, "HttpGetUnknownError status = " + mResultStatus);
            	    		break;
            	}
            }
 		}catch(IllegalArgumentException e){
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
            // Each call uses a fresh client whose connection manager is shut down here; a read
            // entity is consumed first to release its resources.
            mHttpGet = null;
		    if(entity != null)
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    client.getConnectionManager().shutdown();
		}
		return resultXML;
	}
}
