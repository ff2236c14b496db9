package com.rennevio.velibco.maps;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.rennevio.velibco.view.R;

/**
 * Hosts the map in a child fragment inside R.id.map_container and hands the ready map to setUpMap.
 */
public abstract class BaseFragment extends Fragment
{
	public static final int MAP_ZOOM = 16;
	protected GoogleMap map;
	protected SupportMapFragment mapFragment;

	private void createMapFragmentIfNeeded()
	{
		FragmentManager fm = getChildFragmentManager();
		// After recreation the child fragment already exists and is reused, so a second map is not
		// stacked on top.
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);

		// We only create a fragment if it doesn't already exist.
		if (mapFragment == null)
		{
			mapFragment = createMapFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.map_container, mapFragment);
			transaction.commit();
		}
	}

	private void setUpMapIfNeeded()
	{
		// Do a null check to confirm that we have not already instantiated the map.

		if (map == null)
		{
			// map is set only in the callback, so each onResume before it fires asks again.
			// setUpMap may then run more than once.
			mapFragment.getExtendedMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					map = googleMap;

					if (map != null)
					{
						setUpMap();
					}
				}
			});
		}
	}

	protected SupportMapFragment createMapFragment()
	{
		GoogleMapOptions mapOptions = new GoogleMapOptions();

		mapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(45.760051,4.843361), MAP_ZOOM));

		return SupportMapFragment.newInstance(mapOptions);
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the camera.
	 * <p/>
	 * This is called once the map is ready and map is not null.
	 */
	protected abstract void setUpMap();

	@Override
	public void onResume()
	{
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Creating the fragment here, before onResume, ensures mapFragment is non-null when
		// setUpMapIfNeeded uses it.
		createMapFragmentIfNeeded();
	}
}
