/*
 * Fetches a JSON object on a background thread: doInBackground hands its arguments to fetchJson.
 * fetchJson sends a POST to the first URL with 15-second connect and read timeouts, reads the
 * reply as UTF-8 text and parses it as a JSONObject. Each failure (connection, reading or parsing)
 * is logged and gives null, and that null is what the task delivers.
 */
package com.elvadex.smartalarm;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpTask extends AsyncTask<String, Void, JSONObject> {
	private static String logTag = "com.elvadex.smartalarm";
	
	protected JSONObject fetchJson(String... urls) {
		JSONObject jObject = null;
		String json = null;

		// Only the first argument is used; calling with no arguments throws
		// ArrayIndexOutOfBoundsException, since this line is outside the try blocks.
		String fetchUrl = urls[0];
		
        InputStream is = null;
        try {
        	BasicHttpParams connParams = new BasicHttpParams();
        	// Both timeouts are 15000 ms, and the same params are set on the request below.
        	HttpConnectionParams.setConnectionTimeout(connParams, 15000);
        	HttpConnectionParams.setSoTimeout(connParams, 15000);
        	
        	HttpClient httpclient = new DefaultHttpClient(connParams);
            HttpPost httppost = new HttpPost(fetchUrl);
            httppost.setParams(connParams);
            
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            // A reply with no content stream ends the fetch with null.
            if (is == null) {
            	return null;
            }
        } catch (Exception e) {
        	Log.d(logTag, "Error in http connection " + e.toString());
        	return jObject;
        }
        
        try {
            // The reply is decoded as UTF-8, as JSON is sent. The 8-char buffer is tiny.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets "\n" back; a body "a\nb" becomes
                // "a\nb\n", and the trailing newline does not stop JSON parsing.
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
        	Log.d(logTag, "Error converting result " + e.toString());
        	return jObject;
        }
        
        try {
        	// The reply must be a JSON object; an array or other text throws here and leaves null
        	// as the result.
        	jObject = new JSONObject(json);
        } catch (JSONException e) {
        	Log.d(logTag, "Error parsing data " + e.toString());
        }
        
        return jObject;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		return fetchJson(params);
	}
}
