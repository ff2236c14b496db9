/*
 * Loads menu entries from a bundled JSON resource or a JSONObject passed in, and keeps only those
 * whose date window covers the current time and whose required version does not exceed the
 * installed app's version code. It also caches each entry's on and off icons as PNG files under
 * external storage. All state is static and shared through a single instance. getInstance must
 * first be given a non-null Context, because initMenu, parseMenu and getImageFromRessources all
 * read mContext.
 */
package com.rennevio.velibco.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rennevio.velibco.model.HideMenuItem;
import com.rennevio.velibco.view.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuManager
{
	/**
	 * Replaced by every non-null context passed to getInstance, so the most recent caller's
	 * context is the one used.
	 */
	private static Context 				mContext	= null;
	private static MenuManager 			instance = null;
	private static List<HideMenuItem> 	itemsMenu;
	private static int					currentVersion;

	/**
	 * Root of the icon cache; the on and off subfolders below hold the two icon variants under the
	 * same item image names.
	 */
	private static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + "com.rennevio.lyonvelov.view" +"/menus-img/";
	private static final String LOGO_ON_DIRECTORY = STORAGE_DIRECTORY + "on/";
	private static final String LOGO_OFF_DIRECTORY = STORAGE_DIRECTORY + "off/";

	public final static String NOTIF_MENU_INIT = "lyonvelov-menuinit";

	private MenuManager()
	{
	}

	/**
	 * Errors from close are swallowed, so this never throws.
	 */
	private static void closeStream(Closeable stream) 
	{
		try 
		{
			if(stream != null)
				stream.close();
		} 
		catch (IOException e) 
		{

		}
	}

	private static void dirChecker(String dir) 
	{
		// Strips the trailing slash before mkdirs, so ".../menus-img/on/" becomes
		// ".../menus-img/on", and any missing parents are created too.
		File f = new File(dir.substring(0, dir.length()-1));

		if (!f.isDirectory()) 
		{
			f.mkdirs();
		}
	}

	/**
	 * Gives up on connect or read after 10000 ms. It returns null for a non-200 status, a missing
	 * entity, an exception or undecodable image data. The client is shut down on every path.
	 */
	private static Bitmap downloadBitmap(String url)
	{
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// initialize the HTTP client object with the timeouts
		final DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		//forming a HttpGet request 
		final HttpGet getRequest = new HttpGet(url);
		try 
		{
			HttpResponse response = client.execute(getRequest);

			//check 200 OK for success
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK)
			{
				return null;

			}

			final HttpEntity entity = response.getEntity();
			if (entity != null)
			{

				InputStream inputStream = null;
				try
				{
					// getting contents from the stream 
					inputStream = entity.getContent();

					// decoding stream data back into image Bitmap that android understands
					return BitmapFactory.decodeStream(inputStream);
				} 
				finally
				{
					if (inputStream != null)
					{
						inputStream.close();
					}
					// Called after the stream is closed so the remaining entity content is
					// released.
					entity.consumeContent();
				}
			}
		} 
		catch (Exception e)
		{
			// Aborting the request releases the connection before the finally block shuts the
			// client down.
			getRequest.abort();
			e.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * singleton
	 */
	public static MenuManager getInstance(Context context)
	{
		if (context != null)
			mContext = context;

		// Only the first call resets the version, creates the list and makes sure both icon
		// directories exist.
		if (instance == null)
		{
			currentVersion = 0;
			instance = new MenuManager();
			itemsMenu = new ArrayList<HideMenuItem>();
			dirChecker(LOGO_ON_DIRECTORY);
			dirChecker(LOGO_OFF_DIRECTORY);
		}

		return instance;
	}

	/**
	 * Existing files are kept unless forceErase is set. When local is true, the drawable named
	 * imgName is used and path is ignored. A null bitmap writes nothing, and write failures are
	 * only printed.
	 */
	private void storeImage(String dirImgW, String imgName, String path, boolean forceErase, boolean local)
	{
		File file = new File(dirImgW + imgName);

		if (!file.exists() || forceErase)
		{
			Bitmap b = null;
			if(local)
				b = getImageFromRessources(imgName);
			else
				b = MenuManager.downloadBitmap(path);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			if(b == null)
				return;

			b.compress(Bitmap.CompressFormat.PNG, 100, stream);

			try
			{
				file.createNewFile();
				FileOutputStream fo = new FileOutputStream(file);
				try
				{
					fo.write(stream.toByteArray());
				}
				finally
				{
					// remember close de FileOutput
					fo.close();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	

	public Bitmap getImageFromRessources(String imgName)
	{
		Bitmap b = null;
		try{
			// Looks up a static field named imgName in R.drawable by reflection; an unknown name
			// yields null instead of an exception.
			b = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.class.getField(imgName).getInt(null));
		}catch(Exception e){

		}
		return b;
	}

	/**
	 * get the list of menu item
	 */
	public List<HideMenuItem> getItemsMenu() 
	{
		// Never returns null to callers.
		return (itemsMenu == null)? new ArrayList<HideMenuItem>() : itemsMenu;
	}

	/**
	 * call once to init menu with resource values
	 */
	public void initMenu()
	{
		// Runs only while the list is empty, so after a load that kept at least one item, later
		// calls do nothing.
		if(itemsMenu == null || itemsMenu.size() == 0)
		{
			InputStream json = mContext.getResources().openRawResource(R.raw.menuconfigandroid);

			try 
			{
				// The buffer size only sets the chunk length; the loop keeps reading until end of
				// stream.
				byte[] buffer = new byte[json.available()];

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int length = 0;

				while( (length = json.read(buffer)) != -1) 
					baos.write(buffer, 0, length);

				byte[] menuConfig = baos.toByteArray();

				String menuConfigString = new String(menuConfig);

				JSONObject menu = new JSONObject(menuConfigString);

				// A config without MENU_VERSION leaves the version at 0.
				currentVersion = menu.optInt("MENU_VERSION", 0);

				// forceDwImg is false, so icons already cached on disk are not rewritten.
				parseMenu(menu, false);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				closeStream(json);
			}
		}
	}

	/**
	 * parse menu config
	 */
	public synchronized void parseMenu(JSONObject menuConfig, boolean forceDwImg)
	{		
		if(menuConfig == null)
			return;

		// Items collect in a separate list that replaces itemsMenu only at the end, so a
		// JSONException partway through leaves the previous menu intact.
		List<HideMenuItem> tempList = new ArrayList<HideMenuItem>();

		try
		{
			JSONArray menu = menuConfig.getJSONArray("MENU");
			int size = menu.length();
			Date today = Calendar.getInstance().getTime();

			int version = 0;
			try 
			{
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				// If the lookup fails, version stays 0 and only items requiring version 0 or lower
				// pass the filter.
				version = pInfo.versionCode;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}

			for(int i = 0; i < size; i++)
			{
				HideMenuItem item = new HideMenuItem(menu.getJSONObject(i));

				if(!"".equals(item.getIcteloff()))
				{
					// Any source containing "http" is downloaded; any other source is treated as a
					// drawable resource name.
					storeImage(LOGO_OFF_DIRECTORY, item.getImgNameOff(), item.getIcteloff(), forceDwImg, !item.getIcteloff().contains("http"));
				}
				
				if(!"".equals(item.getIctelon()))
				{
					storeImage(LOGO_ON_DIRECTORY, item.getImgNameOn(), item.getIctelon(), forceDwImg, !item.getIctelon().contains("http"));
				}

				// An end time of 0 means the item has no end date. For example, with app version
				// 12, an item requiring 13 is dropped even while its dates are current.
				if(	!item.getDate_debut().after(today)
						&& (item.getDate_fin().getTime() == 0
						|| item.getDate_fin().after(today))
						&& item.getVersion() <= version){
					tempList.add(item);
				}
			}

		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}

		// Lists already returned by getItemsMenu keep referring to the old list.
		itemsMenu = tempList;
	}
}
