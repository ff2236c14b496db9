/*
 * Lists favourite stations, filling each recycled station_view row through a StationWrapper with
 * the station's counts, colours, distance and buttons. The adapter works on its own copy of the
 * caller's list, and setList and setLoadingFinished edit that copy in place and then notify the
 * view. A refresh, started by the row's button or once automatically for a station whose data is
 * old, marks the station id as loading, shows the spinner and asks DataManager for a station
 * request. setLoadingFinished clears that mark once it is given the new StationItem, swaps it into
 * the list and redraws. The master adapter field is only stored and returned.
 */
package com.rennevio.velibco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.manager.LocManager;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.view.R;
import com.rennevio.velibco.wrapper.StationWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavorisAdapter extends ArrayAdapter<StationItem> {

    /**
     * Same list object that was handed to ArrayAdapter, so edits here change what getItem and
     * getCount see.
     */
    private final List<StationItem> items;
    /**
     * Shared click handler for every row's navigation button; it gets the station location from
     * the button's tag, set in getView.
     */
    private final View.OnClickListener navigation;
    // Ids of the stations being refreshed, and of those already refreshed automatically once
    private final Set<String> loading = new HashSet<>();
    /**
     * Nothing removes entries from this set, so each station is refreshed automatically at most
     * once for the life of the adapter.
     */
    private final Set<String> dejaDemandes = new HashSet<>();
    /**
     * Only stored and returned here; this class never calls it.
     */
    private BaseAdapter masterAdapter;

    public FavorisAdapter(Context context, List<StationItem> list, View.OnClickListener navigation) {
        // Copies the list so that later changes by the caller do not reach the adapter, and so
        // that clear and addAll in setList work even when the input cannot be modified.
        this(context, new ArrayList<>(list), navigation);
    }

    private FavorisAdapter(Context context, ArrayList<StationItem> copie, View.OnClickListener navigation) {
        // Resource id 0 is passed because getView inflates station_view itself and never uses
        // ArrayAdapter's default row.
        super(context, 0, copie);
        this.items = copie;
        this.navigation = navigation;
    }

    public void setList(List<StationItem> list) {
        // Replaces the contents in place rather than assigning a new list, since ArrayAdapter
        // holds this same list object.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setLoadingFinished(StationItem station) {
        // A null station returns early: its id stays in loading, so its row keeps the spinner and
        // the disabled button.
        if (station == null)
            return;
        loading.remove(station.getId());
        // Only the first item with the same id is replaced. If none matches, the list is
        // unchanged, but the row is still redrawn without the spinner.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(station.getId())) {
                items.set(i, station);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setMasterAdapter(BaseAdapter masterAdapter) {
        this.masterAdapter = masterAdapter;
    }

    public BaseAdapter getMasterAdapter() {
        return masterAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and its StationWrapper from the tag; a row is inflated and given a
        // new wrapper only when none is passed in.
        View row = convertView;
        final StationWrapper wrapper;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.station_view, parent, false);
            wrapper = new StationWrapper(row);
            row.setTag(wrapper);
        } else {
            wrapper = (StationWrapper) row.getTag();
        }

        final StationItem item = getItem(position);
        Context ctx = getContext();

        wrapper.getTitleView().setText(item.getTitleCourt(ctx));
        wrapper.getAdresseView().setText(item.getAdresse());
        wrapper.getBankView().setVisibility(item.isBanking() ? View.VISIBLE : View.GONE);
        wrapper.getBonusView().setVisibility(item.isBonus() ? View.VISIBLE : View.GONE);
        // Every row in this list is a favourite, so the star is always shown as selected.
        wrapper.getFavImageView().setSelected(true);
        // The navigation listener reads the location from this tag.
        wrapper.getNavigationView().setTag(item.getLocation());
        wrapper.getNavigationView().setOnClickListener(navigation);

        wrapper.getDateView().setText(item.getDateString(ctx));
        wrapper.getDistanceView().setText(item.getDistanceString(LocManager.getLocation()));
        // Appending "" turns the count into text; an int passed alone to setText would be taken as
        // a string resource id.
        wrapper.getNumberParkView().setText(item.getNumberAvailableBikesStands() + "");
        wrapper.getNumberVeloView().setText(item.getNumberAvailableBikes() + "");
        wrapper.getNumberBackgroundParkView().setBackgroundColor(DataManager.getTextColor(item.getNumberAvailableBikesStands()));
        wrapper.getNumberBackgroundVeloView().setBackgroundColor(DataManager.getTextColor(item.getNumberAvailableBikes()));

        // Each bind makes a new listener that captures this row's wrapper, item and position, so a
        // recycled row refreshes the station it now shows.
        wrapper.getRefreshClick().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApp.sendAppEvent(getContext(), "UserAction", "RefreshStation");
                refresh(wrapper, item, position);
            }
        });

        // add returns false when the id is already present, so an old station starts one automatic
        // refresh the first time it is bound. Later binds fall through to the loading or idle
        // branches.
        if (item.isUpdateOld() && dejaDemandes.add(item.getId())) {
            refresh(wrapper, item, position);
        } else if (loading.contains(item.getId())) {
            wrapper.getProgressView().setCustomVisibility(position, View.VISIBLE, wrapper.getRefreshImageView());
            wrapper.getRefreshClick().setEnabled(false);
        } else {
            // Hides a spinner left over from a recycled row, but only when it is visible.
            if (wrapper.getProgressView().getVisibility() == View.VISIBLE)
                wrapper.getProgressView().setCustomVisibility(position, View.GONE, wrapper.getRefreshImageView());
            wrapper.getRefreshClick().setEnabled(true);
        }
        return row;
    }

    private void refresh(StationWrapper wrapper, StationItem item, int position) {
        // The id is marked first, so a rebind during the request keeps the spinner through the
        // loading branch of getView.
        loading.add(item.getId());
        wrapper.getProgressView().setCustomVisibility(position, View.VISIBLE, wrapper.getRefreshImageView());
        wrapper.getRefreshClick().setEnabled(false);
        DataManager.getInstance(getContext()).launchStationRequest(item);
    }
}
