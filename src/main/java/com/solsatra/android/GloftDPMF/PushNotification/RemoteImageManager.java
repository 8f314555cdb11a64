/*
 * Locates a remote asset host through a chain of HTTP lookups and downloads a background image and
 * its display settings, sharing all results through static fields. GetEnvironment asks a
 * configuration service for a datacenter through GetDatacenter, then reads that datacenter's
 * "pandora" URL. GetIrisService queries that URL for the asset host and stores it in preferences,
 * and GetAssetURL turns the host into an asset address. GetRemoteAsset and
 * GetBackgroundSettingAsset run their downloads on worker threads while the calling thread polls
 * the static flags every 500 ms until a result, a failure or a timeout.
 */
package com.solsatra.android.GloftDPMF.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteImageManager
{

	/**
	 * Holds the most recent load result; worker threads write it and the polling caller reads it,
	 * so any loader here may replace it.
	 */
	public static Bitmap assetBitmap = null;
	public static String assetUrl = null;
	/**
	 * Set by the GetRemoteAsset worker when no asset URL can be built or the download throws; the
	 * polling loop stops early on it.
	 */
	public static Boolean remoteAssetFailed = false;
	public static boolean backgroundSettingFailed = false;
	/**
	 * Used only while GetBackgroundSettingAsset runs, and cleared at its start and end.
	 */
	public static String customSettingUrl = null;
	/**
	 * Created on first use in GetEnvironment and holds only the "pandora" key, stored once a
	 * non-empty value is fetched, so later calls skip the network.
	 */
	public static HashMap<String, String> environmentCache = null;

	public static Bitmap GetAsset()
	{
		return assetBitmap;
	}
	public static String GetClientId()
	{
		return "YOUR_CLIENT_ID";
	}
	public static String GetAssetURL(Context context)
	{
		String service = GetIrisServiceFromPreference(context);
		if (service == null)
		{
			service = GetIrisService(context);
		}
		if (service != null)
		{
			
			StringBuilder assetURL = new StringBuilder();
			assetURL.append("https://")
			.append(service)
			.append("/")
			.append("assets")
			.append("/")
			.append(GetClientId())
			.append("/")
			.append(SimplifiedAndroidUtils.backgroundAssetName);
			
			return assetURL.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Blocks on the network; the code here calls it from worker threads, or through GetAssetURL,
	 * which runs inside a worker thread.
	 */
	public static String GetIrisService(Context context)
	{
		String env = GetEnvironment();
		String service = null;

		try {
			if (env != null && !env.isEmpty()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(env + "/locate?service=asset");
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entitiy = response.getEntity();
				if (entitiy != null) {
					// The whole response body is taken as the host name, and only a non-empty body
					// is saved, so a stored value is never empty from this path.
					service = EntityUtils.toString(entitiy);
					if (service != null && !service.isEmpty()) {
						SharedPreferences prefs = Prefs.get(context);
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putString("iris_service", service);
						prefsEditor.apply();
					}
				}
			}
		} catch (Exception ex) {

		}

		return service;
	}
	
	public static String GetIrisServiceFromPreference(Context context)
	{
		SharedPreferences prefs = Prefs.get(context);
		// A stored host short-circuits the network lookup in GetAssetURL; null comes back only
		// when the key is absent.
		if (prefs.contains("iris_service")) {
			return prefs.getString("iris_service", "");
		}
		
		return null;
	}
	/**
	 * Accepts either a single object with "name" or an array; for
	 * [{"name":"a","status":"active","preferred":false},{"name":"b","status":"active","preferred":true}]
	 * the result is "b".
	 */
	public static String GetDatacenter()
	{
		String dc = null;

		try {
			StringBuilder configURL = new StringBuilder();
			
			configURL.append("https://")
			.append("config.example").append(":").append("443")
			.append("/")
			.append("config")
			.append("/")
			.append(GetClientId());
			
			String datacenterURL = configURL.toString() + "/datacenters";

			URL url = new URL(datacenterURL);
			HttpURLConnection cn = (HttpURLConnection) url.openConnection();

			if (cn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = cn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				StringBuffer sb = new StringBuffer();
				String line;
				char CR = '\r'; 

				// Lines are rejoined with '\r', which the JSON parser treats as whitespace.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
					sb.append(CR);
				}

				reader.close();

				try {
					JSONObject obj = new JSONObject(sb.toString());
					dc = obj.getString("name");
				} catch (JSONException ex1) {
					try {
						JSONArray arr = new JSONArray(sb.toString());
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							String name = obj.getString("name");
							String status = obj.getString("status");
							// getBoolean throws when "preferred" is missing, and the catch below
							// ends the search with dc still null.
							boolean preffered = obj.getBoolean("preferred");
							
							if (status.equals("active") && preffered){
								dc = name;
								break;
							}
						}
					} catch (JSONException ex2) {

					}
				}
			}
			cn.disconnect();
			
		} catch (Exception ex) {
		}

		return dc;
	}
	public static String GetEnvironment()
	{
		String env = null;
		
		if (environmentCache == null)
			environmentCache = new HashMap<String, String>();
		
		env  = environmentCache.get("pandora");
		if (env == null || env.isEmpty())
		{
			try {
				String dc = GetDatacenter();
				if (dc != null) {
					String urls = "https://config.example:443/config/" + GetClientId() + "/datacenters/" + dc + "/urls";
					URL url = new URL(urls);
					HttpURLConnection cn = (HttpURLConnection) url.openConnection();

					if (cn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = cn.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuffer sb = new StringBuffer();
						String line;
						char CR = '\r';

						while ((line = reader.readLine()) != null) {
							sb.append(line);
							sb.append(CR);
						}

						reader.close();

						try {
							JSONObject obj = new JSONObject(sb.toString());
							env = obj.getString("pandora");
						} catch (JSONException ex1) {
							try {
								JSONArray arr = new JSONArray(sb.toString());
								// In the array form only the first element is read.
								String jsonString = arr.get(0).toString();
								JSONObject obj = new JSONObject(jsonString);
								env = obj.getString("pandora");

							} catch (JSONException ex2) {

							}
						}
					}

					// Only non-empty values are cached, so a failed lookup is tried again on the
					// next call.
					if (env != null && !env.isEmpty())
					{
						environmentCache.put("pandora", env);
					}
					cn.disconnect();
				}
			} catch (Exception ex) {
			}
		}

		return env;
	}
	public static boolean GetRemoteAsset(final Context context)
	{
		// Counts 500 ms polls; the loop allows 21 passes, about 10.5 seconds.
		int timeout = 0;
		assetBitmap = null;
		assetUrl = null;
		remoteAssetFailed = false;
		
		Thread t = new Thread(){
			public void run() {

				assetUrl = GetAssetURL(context);
				// When the first attempt yields no URL, a fresh host lookup runs before one retry;
				// if that also fails, the flag makes the caller stop waiting.
				if (assetUrl == null || assetUrl.isEmpty()) {
					GetIrisService(context);
					assetUrl = GetAssetURL(context);
					if (assetUrl == null || assetUrl.isEmpty()) {
						remoteAssetFailed = true;
						return;
					}
				}

				try {
					URL url = new URL(assetUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(5000);
					connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
					connection.addRequestProperty("User-Agent", "Mozilla");
					connection.addRequestProperty("Referer", "google.com");
					
					int response = connection.getResponseCode();
					if (response != HttpURLConnection.HTTP_OK) {
						// Only one level of redirect is followed, through the Location header.
						if (response == HttpURLConnection.HTTP_MOVED_TEMP || response == HttpURLConnection.HTTP_MOVED_PERM || response == HttpURLConnection.HTTP_SEE_OTHER) {
							//get redirect url from 'location' header field
							String redirectedUrl = connection.getHeaderField("Location");
							connection = (HttpURLConnection) new URL(redirectedUrl).openConnection();
						}
					}
					String etag = connection.getHeaderField("ETag");
					String existingEtag = PNImageHelper.getEtagAssetFromFile(context, SimplifiedAndroidUtils.backgroundAssetName);

					// A new ETag triggers a download and save, a matching ETag loads the stored
					// file, and a missing ETag falls back to the bundled raw resource.
					if (etag != null && !etag.isEmpty()) {
						if (!etag.equals(existingEtag)) {
							try {
								Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());

								String newFile = PNImageHelper.SaveBitmapImageToExternalStorage(context, bmp, SimplifiedAndroidUtils.backgroundAssetName);

								if (newFile != null) {
									PNImageHelper.saveAssetEtag(context, SimplifiedAndroidUtils.backgroundAssetName, etag);
									
									PNImageHelper.loadMap(context);
									PNImageHelper.addAsset(context, SimplifiedAndroidUtils.backgroundAssetName, System.currentTimeMillis());
									PNImageHelper.saveMap(context);
								}
								// The bitmap is published even when saving returned null, so the
								// caller still gets the image.
								assetBitmap = bmp;
							} catch (IOException ex1) {
								remoteAssetFailed = true;
							}
						} else {
							assetBitmap = PNImageHelper.LoadBitmapImageFromStorage(context, SimplifiedAndroidUtils.backgroundAssetName);
						}
					} else {

						GetLocalAsset(context);
					}
					connection.disconnect();

				} catch (Exception ex) {
					remoteAssetFailed = true;
					assetBitmap = null;
				}
			};
		};
		// Start thread to download the asset image
		t.start();
		do {
			try {
				timeout++;

				if (RemoteImageManager.GetAsset() != null) {
					break;
				}
				else if (RemoteImageManager.IsImageNull()){
					if (remoteAssetFailed){
						break;
					}
				}

				Thread.sleep(500);

			} catch (InterruptedException ex1) {
			}
		} while (timeout <= 20);

		// Fall back to the stored default image
		if (assetBitmap == null) {
			// Falls back to the file named by the stored "custom_pn_background" setting.
			RemoteImageManager.LoadDefaultImage(context);
		}
		
		assetUrl = null;

		// True when the remote, stored, bundled or default source produced a bitmap by now; a
		// worker still running may assign one later.
		return assetBitmap != null;
	}

	public static boolean IsImageNull() {

		return (assetBitmap == null);
	}

	/**
	 * Loads on a thread but waits a fixed second, so a slower load finishes after this returns.
	 */
	public static void LoadDefaultImage(final Context context)
	{
		assetBitmap = null;

		Thread t = new Thread() {
			public void run() {

				SharedPreferences prefs = Prefs.get(context);
				assetBitmap = PNImageHelper.LoadBitmapImageFromStorage(context, prefs.getString("custom_pn_background", ""));
			}
		};
		t.start();

		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex1) {
			ex1.printStackTrace();
		}
	}
	public static boolean GetLocalAsset(Context context)
	{
		boolean ret = false;
		int imageId = 0;

		assetBitmap = null;
		try {
			// getIdentifier returns 0 when no such raw resource exists, which is why success also
			// requires imageId > 0.
			imageId = context.getResources().getIdentifier(SimplifiedAndroidUtils.backgroundAssetName, "raw", context.getPackageName());
			assetBitmap = BitmapFactory.decodeResource(context.getResources(), imageId);

		} catch (Exception e) {
			

			assetBitmap = null;
		}

		if (assetBitmap != null && imageId > 0) {
			ret = true;
		}
		return ret;
	}
	/**
	 * On success, applies the downloaded settings to SimplifiedAndroidUtils and then fetches the
	 * named background through GetRemoteAsset.
	 */
	public static boolean GetBackgroundSettingAsset(final Context context)
	{
		customSettingUrl = null;
		int timeout = 0;
		backgroundSettingFailed = false;
		
		// Get URL from iris
		
		Thread t = new Thread(){

			public void run() {

				// Unlike GetAssetURL, this always does a fresh network lookup and never reads the
				// stored host.
				customSettingUrl = GetIrisService(context);
				
				if (customSettingUrl != null) {
					customSettingUrl = new StringBuilder().append("https://").append(customSettingUrl).append("/")
					.append("assets").append("/").append(GetClientId()).append("/").append("custom_pn_setting").toString();
				}
				
				if (customSettingUrl != null && !customSettingUrl.isEmpty()) {
					try {
						URL url = new URL(customSettingUrl);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setReadTimeout(5000);
						connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
						connection.addRequestProperty("User-Agent", "Mozilla");
						connection.addRequestProperty("Referer", "google.com");

						int response = connection.getResponseCode();
						
						if (response != HttpURLConnection.HTTP_OK) {
							if (response == HttpURLConnection.HTTP_MOVED_TEMP || response == HttpURLConnection.HTTP_MOVED_PERM || response == HttpURLConnection.HTTP_SEE_OTHER) {

								String redirectedUrl = connection.getHeaderField("Location");
								connection = (HttpURLConnection) new URL(redirectedUrl).openConnection();
							}
						}
						String etag = connection.getHeaderField("ETag");
						SharedPreferences prefs = Prefs.get(context);
						String existingEtag = prefs.getString("custom_pn_etag", "");

						if (etag != null && !etag.isEmpty()) {
							// An unchanged ETag leaves preferences as they are without marking
							// failure, so the stored settings are applied below; a missing ETag
							// counts as failure.
							if (!etag.equals(existingEtag)) {
								try {
									InputStream in = connection.getInputStream();
									InputStreamReader reader = new InputStreamReader(in);
									BufferedReader breader = new BufferedReader(reader);
									// The first line names the background asset and the second
									// gives the text colour; readLine returns null for a missing
									// line.
									String background = breader.readLine();
									String textColor = breader.readLine();

									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("custom_pn_background", background);
									editor.putString("custom_pn_text_color", textColor);
									editor.putString("custom_pn_etag", etag);
									editor.commit();
									breader.close();
								} catch (IOException ex1) {
									backgroundSettingFailed = true;
								}
							}
						} else {
							backgroundSettingFailed = true;
						}
						connection.disconnect();

					} catch (Exception ex) {
						backgroundSettingFailed = true;
					}
				}

			};
		};
		
		t.start();
		
		// Up to 11 passes of 500 ms, about 5.5 seconds; only failure ends the wait early, so a
		// success still waits the full time.
		do {
			try {
				timeout++;
				if (backgroundSettingFailed)
				{
					break;
				}
				Thread.sleep(500);

			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
			}
		} while (timeout <= 10);
		// A download still running after the wait counts as failed, so stored settings are not
		// taken as new.
		if (t.isAlive()) {
			backgroundSettingFailed = true;
		}

		if (!backgroundSettingFailed) {
			SimplifiedAndroidUtils.backgroundAssetName = Prefs.get(context).getString("custom_pn_background", "");
			SimplifiedAndroidUtils.customColor = Prefs.get(context).getString("custom_pn_text_color", null);
			// The colour default is null, so useCustomColor is true only when a colour line was
			// stored.
			SimplifiedAndroidUtils.useCustomColor = SimplifiedAndroidUtils.customColor != null;
			// An empty background name skips the image download.
			if(!SimplifiedAndroidUtils.backgroundAssetName.isEmpty())
			{
				GetRemoteAsset(context);
			}
		}
		
		customSettingUrl = null;

		return !backgroundSettingFailed;
	}
}
