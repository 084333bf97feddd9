/*
 * Sends one POST request off the UI thread and passes the response to a BackgroundLoader.Handler.
 * doInBackground form-encodes the parameter map, adds identity and device headers taken from
 * NoahUtils, the activity and the settings, writes the body, and reads the whole reply into a
 * LoadedInfo along with the final URL and status code. Which thread the handler runs on depends on
 * whether the URL contains MoneyProcessPage. onPostExecute clears every reference afterwards, so
 * each task serves one request.
 */
package jp.syvoto.legion.util;

import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.syvoto.legion.constants.Settings;
import jp.syvoto.legion.legion;
import jp.noahapps.sdk.Noah;

public class PostUtil extends AsyncTask<Void, Void, Void>
{
	private BackgroundLoader.LoadedInfo _info = null;
	private BackgroundLoader.Handler handler;
	private URL url;
	private Map<String, String> param_map;
	private legion activity;
	/**
	 * Static cache shared by all PostUtil tasks and filled once from the GL render view in dp as
	 * "long,short". For example, 1920x1080 px at density 3.0 gives "640.0,360.0", because the
	 * division by a float yields floats. Later size changes are not picked up.
	 */
	private static String viewSize = null;

	public PostUtil(legion activity, URL url, Map<String, String> param_map, BackgroundLoader.Handler handler)
	{
		this.activity = activity;
		this.url = url;
		this.param_map = param_map;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... args)
	{
		StringBuilder parameter_buffer = new StringBuilder();
		try
    	{
	    	// Only the values are URL-encoded; keys go in as they are. Pairs are joined with & in
	    	// map iteration order, so {a=x y, b=1} can give a=x+y&b=1. A null value makes
	    	// URLEncoder throw NullPointerException, which this catch does not handle.
	    	for (Map.Entry<String, String> entry : param_map.entrySet())
	    	{
	    		if (parameter_buffer.length() > 0)
	    		{
	    			parameter_buffer.append('&');	
	    		}
	    		parameter_buffer.append(entry.getKey())
	    						.append('=')
	    						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    	}
    	}
    	catch (UnsupportedEncodingException e)
    	{
    		return null;
    	}
		
    	String parameter_string = parameter_buffer.toString();
    	HttpURLConnection http = null;
        DataOutputStream writer = null;
    	BufferedReader reader = null;
    	try
    	{
    		http = (HttpURLConnection) url.openConnection();		
    		http.setRequestMethod("POST");
    		if (url.toString().contains("MoneyProcessPage"))
    		{
    			http.setRequestProperty("Content-Type", "application/json; charset=utf-8");	
    		} 
    		else
    		{
    			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");	
    		}
    		// The declared length is the byte count of the finished parameter string in the
    		// default charset.
    		http.setRequestProperty("Content-Length", Integer.toString(parameter_string.getBytes().length));
    		http.addRequestProperty("USER_ID_FBA9X88MAE", NoahUtils.get().getGameUserId());
    		http.addRequestProperty("USER_TOKEN_JCRRJ98EBK", legion.UserToken);
    		http.addRequestProperty("F4S_IOS_ADDRESS", NoahUtils.getMacAddressString());
    		http.addRequestProperty("F4S_CLIENT_VER", Misc.getClientVersion(activity));
    		http.addRequestProperty("F4S_OS_VERSION", Build.VERSION.RELEASE);
    		http.addRequestProperty("F4S_IOS_PLATFORM", Build.HARDWARE);
    		if(viewSize == null) {
            	DisplayMetrics dm = legion.Legion.getResources().getDisplayMetrics();//ビューサイズをここでキャッシュ
            	View view = legion.getGlRenderView();
            	viewSize =  Math.max(view.getWidth(),view.getHeight()) / dm.density +","+ Math.min(view.getWidth(),view.getHeight()) /dm.density;
            	Log.d("dpi", viewSize);
            }
            http.addRequestProperty("F4S_WEBVIEW_SIZE", viewSize );
    		// "0" is sent while Noah has no ID yet.
    		if(Noah.getNoahID() != null)
    		{
        		http.addRequestProperty("F4S_IOS_NOAHID", Noah.getNoahID());    			
    		}
    		else
    		{
        		http.addRequestProperty("F4S_IOS_NOAHID", "0");    			    			
    		}
    		
    		SettingUtils settings = new SettingUtils(activity.getApplicationContext());
			int nVerNow = settings.getInteger(Settings.ZIP_DL_VERSION, 0);
			String.format("%d", nVerNow);
			if(NoahUtils.get().getOfferFlag())
			{
				http.addRequestProperty("F4S_OFFER_FLAG", "true");						
			}
			if(NoahUtils.get().getWidgetAvailable())
			{
				http.addRequestProperty("F4S_WIDGET_FLAG", "true");
			}
			else
			{
				http.addRequestProperty("F4S_WIDGET_FLAG", "false");
			}
			http.addRequestProperty("F4S_DPI", Integer.toString(activity.getDpi()));

    		http.setUseCaches(false);
            http.setDefaultUseCaches(false);
            http.setDoInput(true);
    		http.setDoOutput(true);
            // Writing the body sends the request. HttpURLConnection makes getInputStream throw for
            // statuses of 400 and above, so those go to the catch below instead of becoming a
            // LoadedInfo.
            writer = new DataOutputStream(http.getOutputStream());
    		writer.writeBytes(parameter_string); 
    		writer.flush();
    		InputStreamReader responseStream = new InputStreamReader(http.getInputStream());
    		reader = new BufferedReader(responseStream);
			StringBuilder buf = new StringBuilder();
			String fragment = null;
			// readLine strips line endings, so each line gets "\n" back, and a reply without a
			// final newline gains one.
			while((fragment = reader.readLine()) != null)
			{ 
				buf.append(fragment).append("\n"); 
			}
			_info = new BackgroundLoader.LoadedInfo(buf.toString(), http.getURL(), http.getResponseCode());
			
			// MoneyProcessPage results reach the handler here on the background thread, and all
			// others in onPostExecute on the UI thread. On an exception, either gets handle(null)
			// on its thread.
			if (url.toString().contains("MoneyProcessPage"))
			{
				handler.handle(_info);					
			}
    	}
    	catch (Exception e)
    	{
    		_info = null;
			if (url.toString().contains("MoneyProcessPage"))
			{
				handler.handle(null);
			}
    		return null;
    	}
		finally
		{
	    	// Errors while closing are ignored, because the result is already stored or discarded
	    	// by this point.
	    	try
	    	{
				if (reader != null)
				{
					reader.close();
				}
				if (writer != null)
				{
					writer.close();
				}
				if (http != null)
				{
					http.disconnect();
				}
			}
	    	catch (IOException e)
	    	{
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void arg)
	{
		if (!url.toString().contains("MoneyProcessPage"))
		{
			handler.handle(_info);
		}
		// Clearing the fields releases the activity and handler once the single result has been
		// delivered.
		_info = null;
		
		this.activity = null;
		this.url = null;
		this.param_map = null;
		this.handler = null;
	}
}
