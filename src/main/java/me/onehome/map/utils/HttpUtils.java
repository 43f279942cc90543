/*
 * Wraps one shared HTTP client for posting upload bodies to a fixed media host and reading the
 * reply as text. Short default timeouts are set once when the class loads. upload raises them for
 * its own request and trims the connection pool after a successful response.
 */
package me.onehome.map.utils;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils
{
	public static final String TAG = "HttpUtils";
	@SuppressLint("NewApi")
	private static HttpClient httpClient = AndroidHttpClient.newInstance("huixin");
	static
	{
		// Waits at most 1000 ms for a pooled connection and 2000 ms each to connect and to read.
		ConnManagerParams.setTimeout(httpClient.getParams(), 1000);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 2000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 2000);
	}

	/**
	 * clean up expired connections and connections idle for more than 20
	 * seconds
	 * 
	 * */
	public static synchronized void releaseHttpClient()
	{
		if (httpClient != null)
		{
			ClientConnectionManager mgr = httpClient.getConnectionManager();
			if (mgr != null)
			{
				mgr.closeExpiredConnections();
				mgr.closeIdleConnections(20, TimeUnit.SECONDS);
			}
		}
	}

	public static String upload(String url, HttpEntity mpEntity)
	{
		String result = null;
		 try
		{
			// The caller supplies only the path; it is appended after the fixed host and a slash.
			String reqUrl = "http://" + "media.example" + "/" + url;
			String MSG = "upload";
			Log.i(TAG, MSG + " reqUrl = " + reqUrl);
			HttpPost httppost = new HttpPost(reqUrl);

			httppost.setEntity(mpEntity);

			// These 300000 ms values are written to the shared client's parameters, so they stay
			// in force for every later request through it.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);

			HttpResponse response = httpClient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			result = (EntityUtils.toString(response.getEntity()));

			resEntity.consumeContent();
			releaseHttpClient();
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a response without a body, returns null instead of throwing,
			// so callers must check for null.
			result = null;
		}
		return result;
	}
	
	
}
