/*
 * Shows the favourite stations from DataManager in a ListView, sorted by StationItem's natural
 * order after each distance to the user's location is recomputed. The FavorisAdapter is wrapped in
 * a MasterPubAdapter whose rows need not all be StationItem, so list positions go through
 * getPositionForRealItems and row handlers check instanceof. A swipe removes a row with undo; only
 * discarding it changes DataManager and clears the station's custom name. The location listener
 * and local broadcast receiver are registered in onCreateView and released in onDestroyView. A
 * long click opens a dialog that stores a custom name in "PrefsName".
 */
package com.rennevio.velibco.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennevio.velibco.adapter.FavorisAdapter;
import com.rennevio.velibco.adapter.MasterPubAdapter;
import com.rennevio.velibco.custom.SwipeDismissList;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.manager.LocManager;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.R;

import java.util.Collections;

public class ListFragment extends Fragment {

    private FavorisAdapter adapter;

    /**
     * Puts the title in the arguments bundle so it survives fragment re-creation.
     */
    public static ListFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        ListFragment fragment = new ListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Ignores null fixes and fixes with a zero latitude or longitude, and does nothing until
     * onViewCreated has built the adapter. distanceBetween writes metres into results[0], so one
     * array is reused for every favourite. The shared DataManager list is sorted in place and then
     * handed to the adapter.
     */
    private final LocManager.LocListener listener = new LocManager.LocListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null && loc.getLatitude() != 0. && loc.getLongitude() != 0. && adapter != null) {
                float[] results = new float[1];
                for (int i = 0; i < DataManager.getFavoris().size(); i++) {
                    Location.distanceBetween(DataManager.getFavoris().get(i).getLocation().latitude, DataManager.getFavoris().get(i).getLocation().longitude, loc.getLatitude(), loc.getLongitude(), results);
                    DataManager.getFavoris().get(i).setDistance(results[0]);
                }
                Collections.sort(DataManager.getFavoris());
                adapter.setList(DataManager.getFavoris());
            }
        }

        @Override
        public void onAddressChanged() {

        }

        @Override
        public void onLocationNotChanged() {

        }

    };

    /**
     * listPosition counts every row of the wrapping adapter, so it is mapped to a favourite index
     * first. A result outside 0..count-1 returns null and nothing is dismissed. The removal here
     * only touches the adapter and toggles the empty-state view.
     */
    private final SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {
        @Override
        public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int listPosition) {

            int position = ((MasterPubAdapter) adapter.getMasterAdapter()).getPositionForRealItems(listPosition);

            if (position >= 0 && position < adapter.getCount()) {
                final StationItem item = adapter.getItem(position);
                adapter.remove(item);

                if (adapter.getCount() == 0)
                    getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                else
                    getView().findViewById(R.id.noData).setVisibility(View.GONE);


                // Undo puts the item back at the position it had in the adapter. Discard is where
                // the removal becomes real.
                return new SwipeDismissList.Undoable() {
                    @Override
                    public void undo() {
                        adapter.insert(item, position);
                        getView().findViewById(R.id.noData).setVisibility(View.GONE);
                    }

                    @Override
                    public void discard() {
                        // This is the only place a dismissal updates DataManager. Writing null
                        // under the station id in "PrefsName" clears any custom name.
                        DataManager.switchFavoris(item);
                        Utils.addPrefString(getActivity(), "PrefsName", item.getId(), null);
                        CustomApp.sendAppEvent(getContext(), "UserAction", "FavorisSupress");
                    }

                    @Override
                    public String getTitle() {
                        return item.getTitleCourt(getActivity()) + " " + getString(R.string.deletedFavoris);
                    }
                };

            }

            return null;
        }
    };

    /**
     * The listener and receiver registered here are removed in onDestroyView. The receiver handles
     * station load results, favourite refreshes and "BroadcastBuy".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LocManager.getInstance(getActivity()).addLocationListener(listener);

        IntentFilter filter = new IntentFilter("lyonvelov-station-err");
        filter.addAction("lyonvelov-station-ok");
        filter.addAction("lyonvelov-refresh-fav");
        filter.addAction("BroadcastBuy");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                filter);

        return inflater.inflate(R.layout.frag_list, container, false);
    }

    /**
     * The MasterPubAdapter is cleaned while the view still exists, before super runs.
     * Unregistering catches IllegalArgumentException in case the receiver is no longer registered.
     */
    @Override
    public void onDestroyView() {

        if (getView() != null) {
            ListView lv = (ListView) getView().findViewById(R.id.listView);
            if (lv != null && lv.getAdapter() != null) {
                ((MasterPubAdapter) lv.getAdapter()).clean();
            }
        }
        super.onDestroyView();
        LocManager.getInstance(getActivity()).removeLocationListener(listener);
        if (getActivity() != null)
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = (ListView) view.findViewById(R.id.listView);

        // Sorting before the adapter is built makes the first display ordered even if no location
        // update arrives.
        Collections.sort(DataManager.getFavoris());

        int n = DataManager.getFavoris().size();
        View noData = view.findViewById(R.id.noData);
        if (n == 0)
            noData.setVisibility(View.VISIBLE);
        else
            noData.setVisibility(View.GONE);

        // The cast requires this fragment to be a child of AccueilFragment, whose
        // OnNavigationClick handles each row's navigation action.
        adapter = new FavorisAdapter(getActivity(), DataManager.getFavoris(), ((AccueilFragment) getParentFragment()).OnNavigationClick);
        MasterPubAdapter mPubAdapter = new MasterPubAdapter(getActivity(), adapter, true);
        // The back reference lets the dismiss callback map list positions to favourite indices.
        adapter.setMasterAdapter(mPubAdapter);

        // Several dismissals can be undone together; rows swipe toward the start edge, the undo
        // bar hides after 5000 ms, and no touch is needed before it is dismissed.
        SwipeDismissList swipeList =
                new SwipeDismissList(lv, callback, SwipeDismissList.UndoMode.MULTI_UNDO);
        swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);
        swipeList.setAutoHideDelay(5000);
        swipeList.setRequireTouchBeforeDismiss(false);

        lv.setAdapter(mPubAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows that are not StationItem are ignored. A station row broadcasts
                // "ShowStation" with the station id for another component to handle.
                if (parent.getItemAtPosition(position) instanceof StationItem) {
                    StationItem station = (StationItem) parent.getItemAtPosition(position);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ShowStation").putExtra("id", station.getId()));

                }
            }

        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (parent.getItemAtPosition(position) instanceof StationItem) {
                    StationItem station = (StationItem) parent.getItemAtPosition(position);
                    // Returning true consumes the long click only for station rows.
                    renommerFavoris(station, getActivity());
                    return true;
                } else {
                    return false;
                }
            }


        });

    }

    /**
     * Every action is dropped once the view, the activity or the adapter is gone.
     * "lyonvelov-station-ok" and "lyonvelov-station-err" both end an item's loading state.
     * "lyonvelov-refresh-fav" recomputes distances from LocManager's last location as the location
     * listener does. It then resets the empty-state view and the list even when there is no usable
     * location.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (getView() == null || getActivity() == null || adapter == null)
                return;

            if (intent.getAction().equals("lyonvelov-station-ok") || intent.getAction().equals("lyonvelov-station-err")) {
                StationItem station = (StationItem) intent.getSerializableExtra("item");
                adapter.setLoadingFinished(station);
            } else if (intent.getAction().equals("lyonvelov-refresh-fav")) {

                CustomApp.tagUserProperty(context);

                Location loc = LocManager.getLocation();

                if (loc != null && loc.getLatitude() != 0. && loc.getLongitude() != 0.) {

                    float[] results = new float[1];
                    for (int i = 0; i < DataManager.getFavoris().size(); i++) {
                        Location.distanceBetween(DataManager.getFavoris().get(i).getLocation().latitude, DataManager.getFavoris().get(i).getLocation().longitude, loc.getLatitude(), loc.getLongitude(), results);
                        DataManager.getFavoris().get(i).setDistance(results[0]);
                    }

                    Collections.sort(DataManager.getFavoris());
                }

                if (DataManager.getFavoris().size() == 0)
                    getView().findViewById(R.id.noData).setVisibility(View.VISIBLE);
                else getView().findViewById(R.id.noData).setVisibility(View.GONE);


                adapter.setList(DataManager.getFavoris());


            } else if (intent.getAction().equals("BroadcastBuy")) {

                ListView lv = (ListView) getView().findViewById(R.id.listView);

                adapter = new FavorisAdapter(getActivity(), DataManager.getFavoris(), ((AccueilFragment) getParentFragment()).OnNavigationClick);

                MasterPubAdapter mPubAdapter = new MasterPubAdapter(getActivity(), adapter, true);

                adapter.setMasterAdapter(mPubAdapter);

                SwipeDismissList swipeList =
                        new SwipeDismissList(lv, callback, SwipeDismissList.UndoMode.MULTI_UNDO);
                swipeList.setAutoHideDelay(5000);
                swipeList.setRequireTouchBeforeDismiss(false);
                swipeList.setSwipeDirection(SwipeDismissList.SwipeDirection.START);

                lv.setAdapter(mPubAdapter);

            }
        }
    };


    /**
     * Prefills the input with the station's current short title. The dialog cannot be cancelled by
     * back or an outside touch, so only its buttons close it. OK stores the upper-cased text under
     * the station id in "PrefsName" and refreshes the adapter so rows pick up the new name.
     */
    public void renommerFavoris(final StationItem entry, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        View inputView = LayoutInflater.from(getContext()).inflate(
                R.layout.input_dialog_renommer, null);
        final EditText input = (EditText) inputView.findViewById(R.id.input);
        input.setText(entry.getTitleCourt(context));

        alertDialogBuilder.setMessage(R.string.alert_dialog_renommer)
                .setView(inputView)
                .setTitle(R.string.alert_dialog_title_renommer)
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.addPrefString(getActivity(), "PrefsName", entry.getId(), input.getText().toString().toUpperCase());

                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_annuler,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

    }


}
