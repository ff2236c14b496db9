/*
 * View holder for a station row: it keeps the row's root view and returns its child views. Each
 * child is found by id on first request and cached in a field, so later calls skip findViewById. A
 * lookup that finds nothing leaves the field null, so it is tried again on the next call. Each
 * wrapper belongs to one row view, and its cached children are only valid for that view.
 */
package com.rennevio.velibco.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevio.velibco.custom.CustomProgressView;
import com.rennevio.velibco.view.R;

public class StationWrapper
{
	/**
	 * Root that every lookup searches under; set once in the constructor.
	 */
	private final View         baseView;
	private TextView title        = null;
	private TextView adresse      = null;
	private TextView date         = null;
	private TextView distance     = null;
	private TextView numberPark   = null;
	private TextView numberVelo   = null;	
	/**
	 * distributeur backs getBankView; parkback and veloback back the two background getters.
	 */
	private View     distributeur = null;
	private View     parkback     = null;
	private View     veloback     = null;	
	private View     bonus        = null;	
	private CustomProgressView progress     = null;
	private RelativeLayout     nav          = null;

	private RelativeLayout     favImageView = null;
	/**
	 * refreshClick is the tappable area with id refreshView, while the field refreshView holds the
	 * image with id refreshViewImage.
	 */
	private View               refreshClick = null;
	private ImageView          refreshView = null;

	public StationWrapper(View base)
	{
		baseView = base;
	}

	public TextView getAdresseView()
	{
		if (adresse == null)
			adresse = baseView.findViewById(R.id.adress);
		return adresse;
	}

	public View getBankView()
	{
		if ( distributeur == null )
			distributeur = baseView.findViewById(R.id.icBank);
		return distributeur;
	}

	public View getBonusView()
	{
		if ( bonus == null )
			bonus = baseView.findViewById(R.id.icBonus);
		return bonus;
	}

	public TextView getDateView()
	{
		if ( date == null )
			date = baseView.findViewById(R.id.dateView);
		return date;
	}

	public TextView getDistanceView()
	{
		if ( distance == null )
			distance = baseView.findViewById(R.id.kiloView);
		return distance;
	}

	public RelativeLayout getFavImageView()
	{
		if ( favImageView == null )
			favImageView = baseView.findViewById(R.id.favView);
		return favImageView;
	}

	public RelativeLayout getNavigationView()
	{
		if ( nav == null )
			nav = baseView.findViewById(R.id.navigationView);
		return nav;
	}

	public View getNumberBackgroundParkView()
	{
		if ( parkback == null )
			parkback = baseView.findViewById(R.id.layoutParkBackground);
		return parkback;
	}

	public View getNumberBackgroundVeloView()
	{
		if ( veloback == null )
			veloback = baseView.findViewById(R.id.layoutVeloBackground);
		return veloback;
	}

	public TextView getNumberParkView()
	{
		if ( numberPark == null)
			numberPark = baseView.findViewById(R.id.numberPark);
		return numberPark;
	}

	public TextView getNumberVeloView()
	{
		if ( numberVelo == null )
			numberVelo = baseView.findViewById(R.id.numberVelo);
		return numberVelo;
	}

	public CustomProgressView getProgressView()
	{
		if ( progress == null )
			progress = baseView.findViewById(R.id.progress);
		return progress;
	}

	public View getRefreshClick()
	{
		if ( refreshClick == null )
			refreshClick = baseView.findViewById(R.id.refreshView);
		return refreshClick;
	}

	public ImageView getRefreshImageView()
	{
		if ( refreshView == null )
			refreshView = baseView.findViewById(R.id.refreshViewImage);
		return refreshView;
	}

	public TextView getTitleView()
	{
		if (title == null)
			title = baseView.findViewById(R.id.title);
		return title;
	}
}
