package com.rennevio.velibco.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.collection.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.rennevio.velibco.view.R;

import java.util.List;

/**
 * Builds round cluster icons showing the marker count, drawn on a base bitmap.
 */
public class DemoClusterOptionsProvider implements ClusterOptionsProvider
{
	// sizes for which to draw consecutive bitmaps
	private final static int[] forCounts = {
		Integer.MAX_VALUE };

	// base bitmaps to copy and draw text on later
	// must correspond to 'forCounts'
	private final static int[] res = { R.drawable.m1 };

	/**
	 * One descriptor per distinct count, up to 128 counts.
	 */
	private final LruCache<Integer, BitmapDescriptor>	cache	= new LruCache<Integer, BitmapDescriptor>(128);

	// various objects for bitmap drawing
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();
	/**
	 * One shared options object; its icon is replaced on every call.
	 */
	private final ClusterOptions clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f);
	private final Bitmap[] baseBitmaps = new Bitmap[res.length];

	/**
	 * Setup fields and load base bitmaps
	 */
	public DemoClusterOptionsProvider(Resources resources)
	{
		for (int i = 0; i < res.length; i++) 
		{
			baseBitmaps[i] = BitmapFactory.decodeResource(resources, res[i]);
		}

		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 dp in pixels, for example density 2.0 gives 24 px.
		paint.setTextSize(12 * resources.getDisplayMetrics().density);
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers)
	{
		int markersCount = markers.size();

		// get BitmapDescriptor for given number of markers
		BitmapDescriptor bmpDesc = cache.get(markersCount);

		if (bmpDesc == null) 
		{
			// create and cache it if needed
			for (int i = 0; true; i++) 
			{
				Bitmap base = baseBitmaps[i];

				// The loop has no bound and ends only because the last forCounts entry is
				// Integer.MAX_VALUE. forCounts and res must keep the same length and ascending
				// order.
				if (markersCount < forCounts[i])
				{
					// copy base bitmap and draw text
					Bitmap bmp = base.copy(Bitmap.Config.ARGB_8888, true);
					String txt = String.valueOf(markersCount);
					paint.getTextBounds(txt, 0, txt.length(), bounds);
					float x = bmp.getWidth()/2.0f;
					// Centres the text vertically: bitmap height 40, text height 10, top -10 gives
					// (40-10)/2+10 = 25.
					float y = (bmp.getHeight() - bounds.height())/2.0f - bounds.top;
					Canvas canvas = new Canvas(bmp);
					canvas.drawText(txt, x, y, paint);

					// cache bitmap descriptor
					bmpDesc = BitmapDescriptorFactory.fromBitmap(bmp);
					cache.put(markersCount, bmpDesc);
					break;
				}
			}
		}

		// return cluster options with custom cluster image
		return clusterOptions.icon(bmpDesc);
	}
}
