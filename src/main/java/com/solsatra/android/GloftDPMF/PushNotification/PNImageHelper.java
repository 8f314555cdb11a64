package com.solsatra.android.GloftDPMF.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloaded push assets in the app's external storage: the image of each asset, its ETag
 * beside it, and a map of the stored assets with the time each was saved.
 */
public class PNImageHelper
{
	public static HashMap<String, Long> assetMap = new HashMap<String, Long>();

	static File GetStorageDir(Context context)
	{
		File dir = context.getExternalFilesDir("pn_assets");
		if (dir == null)
		{
			dir = new File(context.getFilesDir(), "pn_assets");
		}
		dir.mkdirs();
		return dir;
	}

	public static String SaveBitmapImageToExternalStorage(Context context, Bitmap bmp, String name)
	{
		File file = new File(GetStorageDir(context), name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out))
			{
				return null;
			}
		}
		catch (IOException ex)
		{
			return null;
		}
		return file.getAbsolutePath();
	}

	public static Bitmap LoadBitmapImageFromStorage(Context context, String name)
	{
		File file = new File(GetStorageDir(context), name);
		if (!file.isFile())
		{
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static String getEtagAssetFromFile(Context context, String name)
	{
		try
		{
			return new String(Files.readAllBytes(new File(GetStorageDir(context), name + ".etag").toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	public static void saveAssetEtag(Context context, String name, String etag)
	{
		try
		{
			Files.write(new File(GetStorageDir(context), name + ".etag").toPath(), etag.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException ex)
		{
		}
	}

	public static void loadMap(Context context)
	{
		assetMap.clear();
		try
		{
			JSONObject obj = new JSONObject(Prefs.get(context).getString("pn_asset_map", "{}"));
			Iterator<String> keys = obj.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				assetMap.put(key, obj.getLong(key));
			}
		}
		catch (JSONException ex)
		{
		}
	}

	public static void addAsset(Context context, String name, long time)
	{
		assetMap.put(name, time);
	}

	public static void saveMap(Context context)
	{
		SharedPreferences.Editor editor = Prefs.get(context).edit();
		editor.putString("pn_asset_map", new JSONObject(assetMap).toString());
		editor.apply();
	}
}
