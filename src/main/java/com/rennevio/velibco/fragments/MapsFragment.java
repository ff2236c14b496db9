/*
 * Shows bike-share stations as clustered map markers, colored by how full each station is, with a
 * popup that slides up for the selected station. Station data arrives through local broadcasts,
 * which are registered in onCreateView and unregistered in onDestroyView. addMarkers rebuilds
 * every marker from DataManager's station list. A marker click goes through showInfo and
 * updateView, which fill the popup and may start a single-station request; that request's
 * broadcast then updates both the marker and the popup. Between onStart and onStop a location
 * listener recenters the camera and a one-second updater runs. itemCourant, height, needDelay and
 * mapInit are shared across these paths.
 */
package com.rennevio.velibco.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.rennevio.velibco.custom.CustomProgressView;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.manager.LocManager;
import com.rennevio.velibco.maps.BaseFragment;
import com.rennevio.velibco.maps.DemoClusterOptionsProvider;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.EnterActivity;
import com.rennevio.velibco.view.R;
import com.rennevio.velibco.wrapper.StationWrapper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * map, mapFragment and MAP_ZOOM are not declared in this class; they come from BaseFragment.
 */
public class MapsFragment extends BaseFragment {

    /**
     * Created lazily and returned by getInfoWindow for every non-cluster marker, so those markers
     * get an empty info window instead of the default one.
     */
    private LinearLayout                linearVide;

    /**
     * Built in onViewCreated around the popup view, so it must exist before updateView runs.
     */
    private StationWrapper              wrapper;
    /**
     * Measured popup height, cached by the first showInfo or hideInfo call. While it is 0,
     * showInfo fades the popup in instead of sliding it.
     */
    private int                         height;

    /**
     * Station shown in the popup. It is replaced when a broadcast brings a newer object with the
     * same id.
     */
    private StationItem                 itemCourant;
    /**
     * Eight marker icons built on the first getBitmapFromStation call: indexes 0 to 6 are fill
     * buckets and index 7 is used for closed stations.
     */
    private BitmapDescriptor[]          icon;

    /**
     * Tells the first global layout whether markers were already added, so it does not add them
     * again. It is reset for each new view.
     */
    private boolean                     mapInit;
    /**
     * Set for 350 ms after a touch closes the popup. While it is set, a marker click postpones
     * showInfo by 200 ms so the hide animation starts first.
     */
    private boolean                     needDelay       = false;

    /**
     * Created with no explicit Looper, so it runs on the thread that constructs the fragment. It
     * drives dataUpdater.
     */
    private final Handler               handler         = new Handler();

    /**
     * Last valid location fix, used for the distance text in the popup; it stays null until the
     * first fix.
     */
    private Location                    mLocation;

    private static final int            CLUSTER_SIZE    = 60;

    /**
     * onDataUpdate refreshes an open info window only when the marker's data is of this type.
     */
    private static class MutableData {
    }

    /**
     * Both callbacks ignore a null location, a zero latitude or longitude, or a detached view.
     * Otherwise they sync the my-location layer and the find button with the permission and
     * animate the camera to the fix. The listener is removed in onStop and on any marker click, so
     * the camera stops following the user after interaction.
     */
    private final LocManager.LocListener                    listener            = new LocManager.LocListener(){
        @Override
        public void onLocationChanged(Location location){
            if (location == null ||
                    location.getLatitude() == 0 || location.getLongitude() == 0 ||
                    getView() == null){
                return;
            }

            if (map != null){
                map.setMyLocationEnabled(LocManager.getInstance(getActivity()).isLocAuthorized());
                getView().findViewById(R.id.layoutFind).setVisibility(LocManager.getInstance(getActivity()).isLocAuthorized() ? View.VISIBLE : View.GONE);

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MAP_ZOOM));
            }

            // Stored even when the map is not ready, so distances can still be shown later.
            mLocation = location;
        }

        @Override
        public void onLocationNotChanged() {
            // Falls back to LocManager's last known location.
            Location location = LocManager.getLocation();

            if (location == null ||
                    location.getLatitude() == 0 || location.getLongitude() == 0 ||
                    getView() == null){
                return;
            }

            mLocation = location;

            if (map != null){
                map.setMyLocationEnabled(LocManager.getInstance(getActivity()).isLocAuthorized());
                getView().findViewById(R.id.layoutFind).setVisibility(LocManager.getInstance(getActivity()).isLocAuthorized() ? View.VISIBLE : View.GONE);

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MAP_ZOOM));
            }

        }

        @Override
        public void onAddressChanged() {
        }
    };

    /**
     * Reposts itself every 1000 ms on the same handler. onStart posts it and onStop removes it, so
     * it only runs while the fragment is started.
     */
    private final Runnable                              dataUpdater         = new Runnable(){
        @Override
        public void run(){
            onDataUpdate();
            handler.postDelayed(this, 1000);
        }
    };

    /*************
    * RECEIVER *
    *************/

    private final BroadcastReceiver                     receiver            = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Every branch below needs the view, the activity and the map, so broadcasts that
            // arrive before the map is ready are dropped.
            if (getView() == null || getActivity() == null || map == null) {
                return;
            }

            // Full list refresh: the parent updates its date, all markers are rebuilt, and an open
            // popup is refilled with the new copy of the selected station, matched by id.
            if (intent.getAction().equals("lyonvelov-general-ok")){
                ((AccueilFragment)getParentFragment()).notifyDate();

                addMarkers();

                if (itemCourant != null && getView().findViewById(R.id.popup).getVisibility() == View.VISIBLE){
                    // Iterates a copy of DataManager's list rather than the list itself.
                    List<StationItem>   stations = new ArrayList<>(DataManager.getInstance(getActivity()).getListStations());
                    for (int i = 0; i < stations.size(); i++){
                        if (stations.get(i).getId().equals(itemCourant.getId())){
                            itemCourant = stations.get(i);
                            updateView(itemCourant);
                        }
                    }
                }
            }
            else if (intent.getAction().equals("lyonvelov-general-cache")){
                // Cached data only fills an empty map; markers that already exist are not rebuilt.
                if (map.getMarkers().size() == 0){
                    addMarkers();
                }
            }
            else if (intent.getAction().equals("lyonvelov-general-err")){
                // ERR GET MASTER
            }
            else if (intent.getAction().equals("lyonvelov-station-ok")){
                // Single-station result: the marker's data and icon are replaced. If it is the
                // shown station, updateView is called with isFromBroadcast true so the values are
                // displayed without launching another request, even if the item still counts as
                // old.
                StationItem    item    = (StationItem) intent.getSerializableExtra("item");

                updateDataMarker(item);

                if (itemCourant != null && item.getId().equals(itemCourant.getId())){
                    itemCourant = item;
                    updateView(itemCourant, true);
                }
            }
            else if (intent.getAction().equals("lyonvelov-station-err")){
                // A failed single-station request only hides the spinner, and only when it
                // concerns the station currently shown.
                StationItem    item    = (StationItem) intent.getSerializableExtra("item");

                if (itemCourant != null && item.getId().equals(itemCourant.getId())){
                    wrapper.getProgressView().setCustomVisibility(View.GONE, wrapper.getRefreshImageView());
                }
            }
            else if (intent.getAction().equals("BackRequest")){
                // Back closes the popup when it is open; otherwise it finishes the activity.
                if (getView().findViewById(R.id.globalPopup).getVisibility() == View.VISIBLE){
                    hideInfo();
                }
                else{
                    getActivity().finish();
                }
            }
            else if (intent.getAction().equals("ShowStation")){
                if (map == null){
                    return;
                }

                // Finds the marker whose StationItem id matches, zooms to it, opens its popup and
                // switches the parent's pager to page 0. The search stops at the first match.
                String              id      = intent.getStringExtra("id");
                List<Marker>        list    = map.getMarkers();

                if (list != null){
                    for (int i = 0; i < list.size(); i++){
                        if (((StationItem) list.get(i).getData()).getId().equals(id)){
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(list.get(i).getPosition(), MAP_ZOOM));
                            showInfo(list.get(i));
                            ((AccueilFragment)getParentFragment()).getViewPager().setCurrentItem(0);
                            break;
                        }
                    }
                }
            }
            else if (intent.getAction().equals("FindEnd")){
                ((CustomProgressView)getView().findViewById(R.id.progressFind)).setCustomVisibility(View.GONE, getView().findViewById(R.id.find));
            }
        }
    };

    /******************
    * SMART CLICK    *
    ******************/

    private final View.OnClickListener onSmartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Lists R.array.items_smart. Any choice shows the spinner on the find button; index 1
            // asks DataManager for the nearest bike and any other index asks for the nearest
            // place. A FindEnd broadcast hides the spinner again.
            new AlertDialog.Builder(getContext())
                    .setItems(R.array.items_smart, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ((CustomProgressView)getView().findViewById(R.id.progressFind)).setCustomVisibility(View.VISIBLE, getView().findViewById(R.id.find));
                            if (which == 1) {
                                DataManager.getInstance(getContext()).getNearestVelo();
                            } else {
                                DataManager.getInstance(getContext()).getNearestPlace();
                            }
                        }
                    })
                    .setIcon(R.drawable.icon)
                    .show();
        }
    };

    /*********************
    * LIFE CYCLE METHOD *
    *********************/

    public static MapsFragment newInstance(String title) {
        // The title is stored in the arguments bundle under "title".
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mapInit = false;

        // The receiver is live only between onCreateView and onDestroyView. Each action added here
        // has a matching branch in onReceive.
        IntentFilter    filter  = new IntentFilter("lyonvelov-general-ok");
        filter.addAction("lyonvelov-general-err");
        filter.addAction("lyonvelov-general-cache");
        filter.addAction("lyonvelov-station-ok");
        filter.addAction("lyonvelov-station-err");
        filter.addAction("BackRequest");
        filter.addAction("ShowStation");
        filter.addAction("FindEnd");

        // Reset so a recreated view does not start with delayed marker clicks left over from
        // before.
        needDelay = false;

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        return inflater.inflate(R.layout.frag_maps, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null){
            try {
                // Any IllegalArgumentException from unregistering is printed and ignored, so view
                // teardown continues.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e){e.printStackTrace();}
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // Starts the one-second info-window refresh.
        handler.post(dataUpdater);

        // The listener is registered before the update request, so the result of requestUpdate can
        // reach it and recenter the camera on each start.
        LocManager.getInstance(getActivity()).addLocationListener(listener);
        LocManager.getInstance(getActivity()).requestUpdate();

        if (mapFragment != null && mapFragment.getView() != null){
            // Runs once after the map view's first layout, because it removes itself straight
            // away.
            mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout(){
                    mapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    SharedPreferences   pref        = getActivity().getPreferences(Context.MODE_PRIVATE);

                    // The "tuto" flag in the activity's preferences is saved before EnterActivity
                    // is launched, so later starts skip the tutorial.
                    if (!pref.getBoolean("tuto", false)){
                        SharedPreferences.Editor    editor  = pref.edit();

                        editor.putBoolean("tuto", true);
                        editor.apply();

                        startActivity(new Intent(getActivity(), EnterActivity.class));
                    }

                    // Adds markers only if nothing has done so yet, such as setUpMap or a
                    // broadcast.
                    if (!mapInit){
                        mapInit = true;
                        addMarkers();
                    }
                }
            });
        }

        // Applied on every start, so a change to the "sat" preference takes effect when the user
        // comes back.
        if (map != null){
            // 2 = satellite, 1 = normal
            map.setMapType(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sat", false) ? 2 : 1);
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        // Stops the updater and location tracking while the fragment is not started.
        handler.removeCallbacks(dataUpdater);

        LocManager.getInstance(getActivity()).removeLocationListener(listener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        wrapper = new StationWrapper(getView().findViewById(R.id.popup));

        // The "refresh" preference defaults to "refresh10mins". "refreshStartup" always passes
        // true. "refresh10mins" passes true only when the "date" stored in the "Global" prefs is
        // at least 600000 ms old; for example, an update 4 minutes ago gives 240000 and passes
        // false. Any other value passes false.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("refresh", "refresh10mins").equals("refreshStartup")){
            DataManager.getInstance(getActivity()).launchMasterRequest(true);
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("refresh", "refresh10mins").equals("refresh10mins")){
            // A missing date reads as 0, so the difference is the current epoch time, far above
            // the threshold, and the first run passes true.
            long    curDate     = getActivity().getSharedPreferences("Global", 0).getLong("date", 0);
            long    newDate     = new Date().getTime() - curDate;

            // refresh when the last update is at least 10 minutes old
            if (newDate >= 600000L){
                DataManager.getInstance(getActivity()).launchMasterRequest(true);
            }
            else{
                DataManager.getInstance(getActivity()).launchMasterRequest(false);
            }
        }
        else{
            DataManager.getInstance(getActivity()).launchMasterRequest(false);
        }

        // Navigation is handled by the parent's listener. The find layout is shown only when
        // location is authorized.
        getView().findViewById(R.id.navigationView).setOnClickListener(((AccueilFragment)getParentFragment()).OnNavigationClick);
        getView().findViewById(R.id.find).setOnClickListener(onSmartClickListener);
        getView().findViewById(R.id.layoutFind).setVisibility(LocManager.getInstance(getActivity()).isLocAuthorized() ? View.VISIBLE : View.GONE);
    }

    /*************
    * INTERNALS *
    *************/

    private synchronized void addMarkers() {
        // Synchronized so that two rebuilds do not interleave. clear() removes every marker before
        // one marker per station is added, so repeated calls do not leave duplicates.
        if (map == null){
            return;
        }

        map.clear();

        List<StationItem> ret = new ArrayList<>(DataManager.getInstance(getActivity()).getListStations());
        // Set even when the list is empty, so the first layout will not rebuild the markers again.
        mapInit = true;

        for (StationItem station : ret) {
            BitmapDescriptor icon = getBitmapFromStation(station);

            // The StationItem attached as data is what showInfo, updateDataMarker and the
            // ShowStation branch read back.
            map.addMarker(new MarkerOptions().position(station.getLocation()).icon(icon).data(station).title(station.getTitleCourt(getActivity())));
        }
    }

    private BitmapDescriptor getBitmapFromStation(StationItem item){
        BitmapDescriptor    returnIcon;
        double              numVelo;

        if (icon == null){
            icon = new BitmapDescriptor[8];

            icon[0] = BitmapDescriptorFactory.fromResource(R.drawable.velos_0);
            icon[1] = BitmapDescriptorFactory.fromResource(R.drawable.velos_0_20);
            icon[2] = BitmapDescriptorFactory.fromResource(R.drawable.velos_20_40);
            icon[3] = BitmapDescriptorFactory.fromResource(R.drawable.velos_40_60);
            icon[4] = BitmapDescriptorFactory.fromResource(R.drawable.velos_60_80);
            icon[5] = BitmapDescriptorFactory.fromResource(R.drawable.velos_80_100);
            icon[6] = BitmapDescriptorFactory.fromResource(R.drawable.velos_100);
            icon[7] = BitmapDescriptorFactory.fromResource(R.drawable.velos_inconnus);
        }

        // Bikes as a percentage of bikes plus free stands. For example, 3 bikes and 9 stands give
        // 3/12*100 = 25. The double cast makes 0 bikes with 0 stands give NaN instead of an
        // integer division error.
        numVelo = ((double) item.getNumberAvailableBikes() / (item.getNumberAvailableBikesStands() + item.getNumberAvailableBikes())) * 100.0;

        // A closed station always gets icon[7], whatever its counts.
        if (!item.isOpen()){
            returnIcon = icon[7];
        }
        else if (numVelo == 0 || Double.isNaN(numVelo)){
            returnIcon = icon[0];
        }
        else if (numVelo <= 20){
            returnIcon = icon[1];
        }
        else if (numVelo <= 40){
            returnIcon = icon[2];
        }
        else if (numVelo <= 60){
            returnIcon = icon[3];
        }
        else if (numVelo <= 80){
            returnIcon = icon[4];
        }
        else if (numVelo < 100){
            returnIcon = icon[5];
        }
        else if (numVelo == 100){
            returnIcon = icon[6];
        }
        else{
            returnIcon = icon[6];
        }

        return returnIcon;
    }

    /**
     * Fades the overlay from 0x22000000 to transparent and slides the popup down by its height,
     * both over 300 ms. The overlay is set to GONE only when the animation ends.
     */
    private void hideInfo(){
        AnimatorSet animSet = new AnimatorSet();

        if (height == 0){
            height = getView().findViewById(R.id.popup).getMeasuredHeight();
        }

        ValueAnimator   anim1 = ObjectAnimator.ofInt(getView().findViewById(R.id.globalPopup), "backgroundColor", 0x22000000, 0x00000000);
        anim1.setDuration(300);
        // ArgbEvaluator makes the int animation blend each color channel instead of counting
        // through raw integers.
        anim1.setEvaluator(new ArgbEvaluator());

        ObjectAnimator  anim2 = ObjectAnimator.ofFloat(getView().findViewById(R.id.popup), "translationY", 0, height);
        anim2.setDuration(300);
        anim2.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view may already be destroyed when the animation ends.
                if (getView() != null){
                    getView().findViewById(R.id.globalPopup).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animSet.playTogether(anim1, anim2);
        animSet.start();
    }

    /**
     * Called every second. Calling showInfoWindow again on the open marker makes the adapter
     * rebuild its contents.
     */
    private void onDataUpdate() {
        if (map == null){
            return;
        }

        Marker marker = map.getMarkerShowingInfoWindow();
        if (marker != null && marker.getData() != null && !marker.isCluster() && marker.getData() instanceof MutableData) {
            marker.showInfoWindow();
        }
    }

    /**
     * Caches the popup height, takes the marker's StationItem as the current station, fills the
     * popup, sends an analytics bundle, then darkens the overlay and brings the popup in over 300
     * ms.
     */
    private void showInfo(Marker marker) {
        AnimatorSet animSet = new AnimatorSet();

        if (height == 0){
            height = getView().findViewById(R.id.popup).getMeasuredHeight();
        }

        itemCourant = (StationItem) marker.getData();

        updateView(itemCourant);

        if (itemCourant != null){
            Bundle  bundle  = new Bundle();

            bundle.putString("item_id", itemCourant.getId());
            bundle.putString("item_name", itemCourant.getTitleCourt(getContext()));
            bundle.putString("origin", itemCourant.getAdresse());
            // The same fill percentage as the marker icon, truncated to a long. For 3 bikes and 9
            // stands it is 25; the 0/0 case gives NaN, which casts to 0.
            bundle.putLong("score", (long) (((double) itemCourant.getNumberAvailableBikes() / (itemCourant.getNumberAvailableBikesStands() + itemCourant.getNumberAvailableBikes())) * 100.0));

            CustomApp.sendAppViewBundle(getContext(), "AffichageStation", bundle);
        }

        ValueAnimator   anim1 = ObjectAnimator.ofInt(getView().findViewById(R.id.globalPopup), "backgroundColor", 0x00000000, 0x22000000);
        anim1.setDuration(300);
        anim1.setEvaluator(new ArgbEvaluator());

        ObjectAnimator  anim2 = null;

        // When the height is still 0, a slide from 0 to 0 would not move, so the popup fades in
        // with alpha instead.
        if (height == 0){
            anim2 = ObjectAnimator.ofFloat(getView().findViewById(R.id.popup), "alpha", 0, 1);
        }
        else{
            anim2 = ObjectAnimator.ofFloat(getView().findViewById(R.id.popup), "translationY", height, 0);
        }

        anim2.setDuration(300);
        // The overlay is made visible before the animation starts, so the fade and the slide can
        // be seen.
        getView().findViewById(R.id.globalPopup).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.globalPopup).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN on a visible overlay closes the popup. Returning false leaves
                // the touch unconsumed by this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN && getView().findViewById(R.id.globalPopup).getVisibility() == View.VISIBLE){
                    needDelay = true;

                    // Clears the flag after 350 ms, slightly longer than the 300 ms hide
                    // animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            needDelay = false;
                        }
                    }, 350);

                    hideInfo();
                }
                return false;
            }
        });

        animSet.playTogether(anim1, anim2);
        animSet.start();
    }

    /**
     * Callers check the map first, because it is used here without a null check. Markers are
     * matched by station id, or by short title when they carry no data. Every match gets the new
     * data and a recomputed icon, since the loop does not break.
     */
    private void updateDataMarker(StationItem item){
        List<Marker>    list    = map.getMarkers();

        for (int i = 0; i < list.size(); i++) {
            StationItem p = (StationItem) list.get(i).getData();
            if ((p != null && p.getId().equals(item.getId())) || (p == null && list.get(i).getTitle().equals(item.getTitleCourt(getActivity())))) {
                list.get(i).setData(item);
                list.get(i).setIcon(getBitmapFromStation(item));
            }
        }
    }

    private void updateView(StationItem item){
        // Path for the user's own selections, which may launch a request when the data is old.
        updateView(item, false);
    }

    /**
     * The parameter hides the field of the same name, and the click listeners capture the
     * parameter. Each refill of the popup therefore rebinds the favorite and refresh buttons to
     * the station being shown. The navigation tag holds the station location for the parent's
     * navigation listener.
     */
    private void updateView(final StationItem itemCourant, boolean isFromBroadcast){

        wrapper.getNavigationView().setTag(itemCourant.getLocation());

        wrapper.getTitleView().setText(itemCourant.getTitleCourt(getActivity()));
        wrapper.getAdresseView().setText(itemCourant.getAdresse());
        wrapper.getBankView().setVisibility(itemCourant.isBanking() ? View.VISIBLE : View.GONE);
        wrapper.getBonusView().setVisibility(itemCourant.isBonus() ? View.VISIBLE : View.GONE);
        wrapper.getFavImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view.isSelected()) {
                    CustomApp.sendAppEvent(getContext(), "UserAction", "FavorisAjout");
                    view.setSelected(true);
                    Toast.makeText(getActivity(), R.string.toastAddFav, Toast.LENGTH_SHORT).show();
                }
                else{
                    CustomApp.sendAppEvent(getContext(), "UserAction", "FavorisSupress");
                    view.setSelected(false);
                    Toast.makeText(getActivity(), R.string.toastDelFav, Toast.LENGTH_SHORT).show();
                }

                // The favorite state is toggled in DataManager after the button's selected state
                // changes. On the next fill, the initial state is read back through
                // getFavorisItem.
                DataManager.switchFavoris(itemCourant);
            }
        });
        wrapper.getFavImageView().setSelected(DataManager.getFavorisItem(itemCourant.getId()) != null);

        // A manual refresh shows the spinner and disables the button until a station broadcast
        // refills the view.
        wrapper.getRefreshClick().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApp.sendAppEvent(getContext(), "UserAction", "RefreshStation");
                wrapper.getProgressView().setCustomVisibility(View.VISIBLE, wrapper.getRefreshImageView());
                wrapper.getRefreshClick().setEnabled(false);
                DataManager.getInstance(getActivity()).launchStationRequest(itemCourant);
            }
        });

        // Fresh data, or data that came from a broadcast, is shown as is: the spinner is hidden
        // and refresh is enabled. Old data reached from a selection is shown with the spinner and
        // refresh disabled, and a station request is launched; its station-ok broadcast comes back
        // with isFromBroadcast true, which ends the cycle.
        if (!itemCourant.isUpdateOld() || isFromBroadcast){
            wrapper.getDateView().setText(itemCourant.getDateString(getActivity()));
            wrapper.getNumberParkView().setText(itemCourant.getNumberAvailableBikesStands() + "");
            // The distance is left unchanged until a location fix exists.
            if (mLocation != null){
                wrapper.getDistanceView().setText(itemCourant.getDistanceString(mLocation));
            }
            wrapper.getNumberBackgroundParkView().setBackgroundColor(DataManager.getTextColor(itemCourant.getNumberAvailableBikesStands()));
            wrapper.getNumberVeloView().setText(itemCourant.getNumberAvailableBikes() + "");
            wrapper.getNumberBackgroundVeloView().setBackgroundColor(DataManager.getTextColor(itemCourant.getNumberAvailableBikes()));
            wrapper.getProgressView().setCustomVisibility(View.GONE, wrapper.getRefreshImageView());
            wrapper.getRefreshClick().setEnabled(true);
        }
        else{
            wrapper.getDateView().setText(itemCourant.getDateString(getActivity()));
            wrapper.getNumberParkView().setText(itemCourant.getNumberAvailableBikesStands() + "");
            wrapper.getDistanceView().setText(itemCourant.getDistanceString(mLocation));
            wrapper.getNumberVeloView().setText(itemCourant.getNumberAvailableBikes() + "");
            wrapper.getProgressView().setCustomVisibility(View.VISIBLE, wrapper.getRefreshImageView());
            wrapper.getRefreshClick().setEnabled(false);
            wrapper.getNumberBackgroundParkView().setBackgroundColor(DataManager.getTextColor(itemCourant.getNumberAvailableBikesStands()));
            wrapper.getNumberBackgroundVeloView().setBackgroundColor(DataManager.getTextColor(itemCourant.getNumberAvailableBikes()));

            DataManager.getInstance(getActivity()).launchStationRequest(itemCourant);
        }
    }

    /**********
     * MAPS *
     **********/
    @Override
    protected void setUpMap() {
        // Clustering is enabled before markers are added, and markers are added only if the map
        // has none yet.
        updateClustering(true);

        if (map.getMarkers() == null || map.getMarkers().size() == 0){
            addMarkers();
        }

        // Non-cluster markers get an empty view from getInfoWindow. Cluster markers get null, so
        // getInfoContents builds the text instead: up to three titles in collator order. Titles B,
        // A, D and C give "A\nB\nC\nand 1 more...", while titles A and B give "A\nB" after the
        // trailing newline is trimmed.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            private final TextView tv = new TextView(getActivity());
            private final Collator collator = Collator.getInstance();

            // Null titles sort after all others, so Collections.min returns a null title only when
            // every remaining title is null, and that ends the loop.
            private final Comparator<Marker> comparator = new Comparator<Marker>() {
                @Override
                public int compare(Marker marker1, Marker marker2) {
                    String title1 = marker1.getTitle();
                    String title2 = marker2.getTitle();
                    if (title1 == null && title2 == null) {
                        return 0;
                    }
                    if (title1 == null) {
                        return 1;
                    }
                    if (title2 == null) {
                        return -1;
                    }
                    return collator.compare(title1, title2);
                }
            };

            {
                // Runs once when the adapter is created.
                tv.setTextColor(Color.BLACK);
            }

            @Override
            public View getInfoWindow(final Marker marker) {
                if (marker.isCluster()) {
                    return null;
                }

                if (linearVide == null){
                    linearVide = new LinearLayout(getActivity());
                }

                return linearVide;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                if (marker.isCluster()) {
                    List<Marker> markers = marker.getMarkers();

                    int count = 3;
                    String snippet = "";
                    while (count-- > 0 && markers.size() > 0) {
                        Marker markerWithMinTitle = Collections.min(markers, comparator);
                        String title = markerWithMinTitle.getTitle();
                        if (title == null) {
                            break;
                        }
                        snippet += title + "\n";
                        markers.remove(markerWithMinTitle);
                    }
                    // With no usable title at all, a fixed message is shown.
                    if (snippet.length() == 0) {
                        snippet = "Markers with mutable data";
                    } else if (markers.size() > 0) {
                        snippet += "and " + markers.size() + " more...";
                    } else {
                        snippet = snippet.substring(0, snippet.length() - 1);
                    }

                    tv.setText(snippet);
                    return tv;
                }
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Clicking a cluster's info window fits the camera to all of its markers, with 15
                // dp of padding.
                if (marker.isCluster()) {
                    List<Marker> markers = marker.getMarkers();

                    LatLngBounds.Builder    builder     = LatLngBounds.builder();

                    for (Marker element : markers) {
                        builder.include(element.getPosition());
                    }

                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.convertDpToPixel(15, getResources())));
                }
            }

        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {

                // Any marker click stops camera tracking until the next onStart adds the listener
                // back.
                LocManager.getInstance(getActivity()).removeLocationListener(listener);

                if (marker.isCluster()) {
                    // Returning false lets the map handle a cluster click in its default way.
                    return false; // use default behavior
                }

                // When the popup was just dismissed by a touch, showInfo waits 200 ms.
                if (needDelay){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInfo(marker);
                        }
                    }, 200);
                }
                else{
                    showInfo(marker);
                }

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), MAP_ZOOM));

                // Returning true stops the map's default info window and centering for station
                // markers.
                return true;
            }
        });

        map.getUiSettings().setCompassEnabled(false);
        // The my-location layer is enabled only with location permission.
        map.setMyLocationEnabled(LocManager.getInstance(getActivity()).isLocAuthorized());
    }

    void updateClustering(boolean enable) {
        if (map == null){
            return;
        }

        ClusteringSettings settings = new ClusteringSettings();
        // Markers are added dynamically in both modes. Enabling sets the cluster options provider
        // and CLUSTER_SIZE; disabling only turns clustering off.
        settings.addMarkersDynamically(true);
        if (enable) {
            settings.clusterOptionsProvider(new DemoClusterOptionsProvider(getResources()));
            settings.clusterSize(CLUSTER_SIZE);
        } else {
            settings.enabled(false);
        }
        map.setClustering(settings);
    }
}
