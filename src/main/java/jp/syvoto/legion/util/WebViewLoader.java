/*
 * Loads a page with a GET request that carries the same identity and device headers as PostUtil,
 * then shows the body in a WebView. execute builds the HttpURLConnection and passes it to
 * BackgroundLoader.execute, together with a HandlerImpl and a DecoratorImpl given at construction.
 * DecoratorImpl returns the text it receives as it is. HandlerImpl posts the display work to the
 * WebView, sends null results and non-200 statuses to the activity's error callbacks, and
 * otherwise loads the body under a base URL that carries a rising __counter parameter.
 */
package jp.syvoto.legion.util;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.syvoto.legion.constants.Settings;
import jp.syvoto.legion.legion;
import jp.noahapps.sdk.Noah;

public class WebViewLoader extends BackgroundLoader
{
	/**
	 * Static and shared by all loaders, and raised once per page shown, so each base URL differs;
	 * for example, a URL ending in /p becomes /p?__counter=0, and a later one that already has a
	 * query gets &__counter=1 appended.
	 */
	private static long page_counter = 0;
	/**
	 * This cache is separate from PostUtil's but is computed the same way: view width and height
	 * in dp, longer side first.
	 */
	private static String viewSize = null;
	private legion activity;

	public WebViewLoader(legion activity, WebView target)
	{
		this(activity, target, null);
	}

	public WebViewLoader(legion activity, WebView target, Handler additional_handler)
	{
		super(new HandlerImpl(activity, target, additional_handler), new DecoratorImpl(activity));
		this.activity = activity;
	}
	
	public void execute(String url_string) throws Exception
	{
		Logger.i("WebViewLoader#execute() url: " + url_string);
		
		URL url = new URL(url_string);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setRequestMethod("GET");
    	http.setUseCaches(false);
        http.setDefaultUseCaches(false);

        http.addRequestProperty("USER_ID_FBA9X88MAE", NoahUtils.get().getGameUserId());
    	http.addRequestProperty("USER_TOKEN_JCRRJ98EBK", legion.UserToken);
    	http.addRequestProperty("F4S_IOS_ADDRESS", NoahUtils.getMacAddressString());
    	http.addRequestProperty("F4S_CLIENT_VER", Misc.getClientVersion(activity));
    	http.addRequestProperty("F4S_OS_VERSION", Build.VERSION.RELEASE);
    	http.addRequestProperty("F4S_IOS_PLATFORM", Build.HARDWARE);
    	// Both connecting and reading give up after 30 seconds.
    	http.setConnectTimeout(30000);
    	http.setReadTimeout(30000);
    	
        if(viewSize == null) {
        	DisplayMetrics dm = legion.Legion.getResources().getDisplayMetrics();//ビューサイズをここでキャッシュ
        	View view = legion.getGlRenderView();
        	viewSize =  Math.max(view.getWidth(),view.getHeight()) / dm.density +","+ Math.min(view.getWidth(),view.getHeight()) /dm.density;
        	Logger.d("dpi", viewSize);
        }
        http.addRequestProperty("F4S_WEBVIEW_SIZE", viewSize );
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
		
		super.execute(http);
		// The activity reference is released once the connection has been handed to
		// BackgroundLoader.
		this.activity = null;
	}
	
	private static class DecoratorImpl implements Decorator
	{
		private legion activity;
		
		public DecoratorImpl(legion activity)
		{
			this.activity = activity;
		}
		
		/**
		 * The activity is cleared in finally, so the reference lasts for one call; the text
		 * returned is always the text passed in.
		 */
		public String decorate(String loaded)
		{
			try
			{
    			int dpi = Misc.calcDPI(this.activity);
				final String WEBVIEW_ADJUSTMENT = "<meta name=\"viewport\" content=\"target-densitydpi="+Integer.toString(dpi)+",width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">";
			}
			finally
			{
				this.activity = null;
			}
			return loaded;
		}
	}
	
	private static class HandlerImpl implements Handler
	{
		private Handler additionalHandler;
		private legion activity;
		private WebView target;
		
		public HandlerImpl(legion activity, WebView target, Handler additional_handler)
		{
			this.activity = activity;
			this.target = target;
			this.additionalHandler = additional_handler;
		}
		
		/**
		 * The display work runs on the WebView's thread through post; additionalHandler is called
		 * directly on the calling thread right after posting, with the same result.
		 */
		public void handle(final LoadedInfo result)
		{
			this.target.post(new Runnable()
			{				
				public void run()
				{
					try
					{
						// A null result means the load failed before any response was available,
						// and it is reported as code -1.
						if(result == null)
						{
			    			Logger.d("WebView", "result is null");

							activity.onNetworkError(-1);

							return;							
						}
						// A 408 status goes to onTimeout; any other status except 200 goes to
						// onNetworkError with that code, and nothing is loaded.
						if (result.statusCode != HttpURLConnection.HTTP_OK)
						{
							// タイムアウトの場合
							switch(result.statusCode)
							{
								case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
									activity.onTimeout();
									break;
								
								default:
									activity.onNetworkError(true, result.statusCode);
									break;
							}
							return;
						}
									
						if(activity == null || target == null)
						{
			    			Logger.d("WebView", "activity is null or target is null");
							activity.onNetworkError(true, -1);							
							return;
						}
						
						String url = result.url.toString();
						String postfix = "";
						
						// Checking for '?' decides whether the counter starts a query or extends
						// one.
						if(url.indexOf('?') > 0)
						{
							url += ("&__counter=" + Long.toString(WebViewLoader.page_counter++));
						}
						else
						{
							url += ("?__counter=" + Long.toString(WebViewLoader.page_counter++));
						}
						
						url = url + postfix;
						
						Logger.i("URL", url);
						
						// The activity records the counter-extended URL, the same one the WebView
						// gets as its base.
						activity.setCurrentLocation(url);
						target.stopLoading();
						// The URL is passed as both the base and the history URL, so relative
						// links in the body resolve against the page that was fetched.
						target.loadDataWithBaseURL(url, result.data, "text/html", "UTF-8", url);
						target.postInvalidate();
					}
					catch (Exception e)
					{
		    			Logger.d("WebView", "Error occurred when loading web page: " + e.getMessage());
					}
					finally
					{
						// Fields are cleared after the first run, so each HandlerImpl serves one
						// result.
						activity = null;
						target = null;
						additionalHandler = null;
					}
				}
			});
			
			if (this.additionalHandler != null)
			{
				this.additionalHandler.handle(result);
			}
		}
	}
}
