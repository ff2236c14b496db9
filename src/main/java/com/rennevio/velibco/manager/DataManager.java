/*
 * Keeps the bike station list and the favourite stations in static state, fills them from a file
 * cache or from a remote stations service, and reports every change through local broadcasts.
 * GeneralTask and StationTask run the requests off the main thread and feed the parsed items back
 * through the favourite-update methods. A nearest-station search sets a flag and then either runs
 * nearestTreatment on fresh data or reloads first, with GeneralTask running it when done.
 * getInstance must first be called with a non-null context, because the static methods use that
 * stored context.
 */
package com.rennevio.velibco.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * GeneralTask sets this to true before it starts and back to false when it ends; while it is
     * true, launchMasterRequest starts no second load, and launchStationRequest runs only for
     * widget requests.
     */
    public static boolean isLoading = false;
    public static final String PREF_NAME = "PrefsName";

    /**
     * Action names for local broadcasts; receivers must register with these same strings.
     */
    public static final String NOTIF_GENERAL_CACHE = "lyonvelov-general-cache";
    public static final String NOTIF_GENERAL_OK = "lyonvelov-general-ok";
    public static final String NOTIF_GENERAL_ERR = "lyonvelov-general-err";
    public static final String NOTIF_STATION_OK = "lyonvelov-station-ok";
    public static final String NOTIF_STATION_ERR = "lyonvelov-station-err";
    public static final String NOTIF_REFRESH_FAV = "lyonvelov-refresh-fav";

    private static Context mContext;
    private static DataManager instance;

    /**
     * Null means the favourites have not been read yet; getFavoris fills this on demand, and
     * restaurationExterne sets it back to null to force a reload.
     */
    private static List<StationItem> listFavoris;
    private static List<StationItem> listStations;
    private static HashMap<String, Typeface> listFont;

    /**
     * Pending nearest-station requests; nearestTreatment reads and clears both, and checks the
     * stand search before the bike search if both are set.
     */
    private boolean nearestPlace;
    private boolean nearestVelo;

    public static final int COLOR_GREEN = 0xFF8CB54D;
    public static final int COLOR_ORANGE = 0xFFFBB03B;
    public static final int COLOR_ROUGE = 0xFFF24B46;
    public static final int NUMBER_COLOR_GREEN = 4;
    public static final int NUMBER_COLOR_ORANGE = 1;

    /**
     * Any failure while reading or parsing the cache, including a missing array, leaves an empty
     * list that stays cached, so the file is not read again until listFavoris is reset.
     */
    public static List<StationItem> getFavoris(){
        if(listFavoris != null) return listFavoris;
        try {
            List<StationItem> list = new ArrayList<>();
            JSONArray arr = CacheManager.loadCacheArray("/Android/data/com.rennevio.lyonvelov.view", "Favoris");
            for(int i = 0 ; i < arr.length(); i++){
                StationItem item = new StationItem(arr.optJSONObject(i));
                list.add(item);
            }
            return listFavoris = list;
        } catch (Exception e) {
            e.printStackTrace();
            return listFavoris = new ArrayList<>();
        }
    }

    /**
     * Linear search by station id; -1 when the id is not a favourite.
     */
    public static int getFavorisIndex(String idStation){
        List<StationItem> listFav = getFavoris();
        if(listFav == null) return -1;
        for(int i = 0 ; i < listFav.size(); i++){
            if(listFav.get(i).getId().equals(idStation)) return i;
        }
        return -1;
    }

    public static StationItem getFavorisItem(String idStation){
        List<StationItem> listFav = getFavoris();
        for(int i = 0 ; i < listFav.size(); i++){
            if(listFav.get(i).getId().equals(idStation)) return listFav.get(i);
        }
        return null;
    }

    /**
     * A null context keeps the one already stored, so later calls may pass null once a real
     * context has been given.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager();
        }
        if(listFont == null){
            listFont = new HashMap<>();
        }
        if(context != null){
            mContext = context;
        }
        return instance;
    }

    /**
     * Thresholds are the stored picks plus one; with the defaults (0 and 3), 0 bikes gives red, 1
     * to 3 give orange and 4 or more give green.
     */
    public static int getTextColor(int number){
        SharedPreferences pref = mContext.getSharedPreferences("SelectColor", 0);
        int left = pref.getInt("left", 0) + 1;
        int right = pref.getInt("right", 3) + 1;
        if(number >= right) return COLOR_GREEN;
        if(number >= left) return COLOR_ORANGE;
        return COLOR_ROUGE;
    }

    //SMART
    // Shows the nearest station with a free stand or an available bike, then signals the end of the search
    private void nearestTreatment(){
        // Without station data the flags are still cleared and FindEnd is still sent, so a screen
        // waiting on the search stops waiting.
        if(listStations == null){
            nearestPlace = false;
            nearestVelo = false;
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("FindEnd"));
            return;
        }
        // Sorting a copy keeps the order of listStations, but the StationItem objects are shared,
        // so setDistance also changes the items in listStations.
        List<StationItem> listSort = new ArrayList<>(listStations);
        Location loc = LocManager.getLocation();

        // A zero latitude or longitude counts as having no location fix.
        if((loc == null) || (loc.getLatitude() == 0.0) || (loc.getLongitude() == 0.0)){
            Toast.makeText(mContext, R.string.toastLocDesac, Toast.LENGTH_SHORT).show();
        }else{
            float[] result = new float[1];
            boolean stationFound = false;

            for(int i = 0; i < listSort.size(); i++){
                Location.distanceBetween(listSort.get(i).getLocation().latitude, listSort.get(i).getLocation().longitude, loc.getLatitude(), loc.getLongitude(), result);
                listSort.get(i).setDistance(result[0]);
            }
            // The loops below take the first match as the nearest station, so this sort must put
            // the items in order of the distance just set.
            Collections.sort(listSort);

            if(nearestPlace){
                for(int i = 0; i < listSort.size(); i++){
                    if((listSort.get(i).getNumberAvailableBikesStands() > 0)){
                        stationFound = true;
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ShowStation").putExtra("id", listSort.get(i).getId()));
                        break;
                    }
                }
            }else if(nearestVelo){
                for(int i = 0; i < listSort.size(); i++){
                    if(listSort.get(i).getNumberAvailableBikes() > 0){
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ShowStation").putExtra("id", listSort.get(i).getId()));
                        stationFound = true;
                        break;
                    }
                }
            }

            // The "not found" toast shows only when a search was actually asked for.
            if(!stationFound && (nearestPlace || nearestVelo)){
                Toast.makeText(mContext, R.string.toastSmartNotFound, Toast.LENGTH_SHORT).show();
            }
        }

        // Flags are cleared on every path, so a later GeneralTask completion does not run the
        // search again.
        nearestPlace = false;
        nearestVelo = false;

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("FindEnd"));
    }

    /**
     * Each parsed item passes through updateFavoris, which replaces a matching favourite and
     * broadcasts it; listStations is replaced only when every entry parses, so a failure keeps the
     * previous list.
     */
    private boolean parseListeStations(JSONArray arrayStation){
        if(arrayStation == null) return false;

        try {
            List<StationItem> list = new ArrayList<>();
            // On an empty array this throws JSONException, so an empty response returns false.
            System.out.println("---DATA = " + arrayStation.getJSONObject(0));
            for(int i = 0 ; i < arrayStation.length(); i++){
                StationItem data = new StationItem(arrayStation.getJSONObject(i));
                updateFavoris(data, true);
                list.add(data);
            }
            listStations = list;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When no stations are loaded, a fresh empty list is returned; adding to it does not change
     * the stored state.
     */
    public List<StationItem> getListStations(){
        return listStations != null ? listStations : new ArrayList<StationItem>();
    }

    /**
     * Writes the in-memory favourites back to the cache file; a write error is only logged.
     */
    public static void saveFavoris(){
        if(listFavoris == null) return;
        try {
            JSONArray arr = new JSONArray();
            for(int i = 0 ; i < listFavoris.size(); i++){
                arr.put(listFavoris.get(i).getJsonCache());
            }
            CacheManager.createCache(arr, "/Android/data/com.rennevio.lyonvelov.view", "Favoris");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every favourite as failed, which sends an error broadcast for each one.
     */
    public static void sendFavorisErr(){
        List<StationItem> listFav = getFavoris();
        for(int i = 0 ; i < listFav.size(); i++){
            updateFavoris(listFav.get(i), false);
        }
    }

    /**
     * Toggles by id: it removes a favourite that matches, or adds the object that was passed in,
     * then saves and tells listeners to refresh.
     */
    public static void switchFavoris(StationItem data){
        listFavoris = getFavoris();
        StationItem item = getFavorisItem(data.getId());
        if(item != null){
            listFavoris.remove(item);
        }else{
            listFavoris.add(data);
        }
        saveFavoris();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_REFRESH_FAV));
    }

    public static void updateFavoris(StationItem data, boolean flagOk){
        updateFavorisAndSend(data, flagOk, false);
    }

    public static void updateFavorisAndSend(StationItem data, boolean flagOk, boolean flagSend){
        updateFavorisAndSend(data, flagOk, flagSend, null);
    }

    /**
     * With no matching favourite and flagSend false, nothing happens; flagSend lets StationTask
     * broadcast stations that are not favourites. On failure an error broadcast goes out before
     * the station broadcast, and idWidget, when given, is attached to the station broadcast so its
     * receiver can tell which widget asked.
     */
    public static void updateFavorisAndSend(StationItem data, boolean flagOk, boolean flagSend, Integer idWidget){
        int index = getFavorisIndex(data.getId());
        if(index != -1){
            listFavoris.set(index, data);
        }
        if(index != -1 || flagSend){
            Intent intentWidget;
            if(flagOk){
                intentWidget = new Intent(NOTIF_STATION_OK);
            }else{
                intentWidget = new Intent(NOTIF_STATION_OK);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_STATION_ERR).putExtra("item", data));
            }
            intentWidget.putExtra("item", data);
            if(idWidget != null){
                intentWidget.putExtra("idWidget", idWidget);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentWidget);
        }

    }

    /**
     * The stored date is the time of the last good load, and it defaults to 0, so the data is
     * reloaded when it is a minute or more old or was never loaded; a load 30000 ms ago runs the
     * search at once.
     */
    public void getNearestPlace(){
        nearestPlace = true;
        long date = mContext.getSharedPreferences("Global", Context.MODE_PRIVATE).getLong("date", 0);
        Date now = new Date();

        if((now.getTime() - date) >= 60000){
            launchMasterRequest(true);
        }else{
            nearestTreatment();
        }
    }

    public void getNearestVelo(){
        nearestVelo = true;
        long date = mContext.getSharedPreferences("Global", Context.MODE_PRIVATE).getLong("date", 0);
        Date now = new Date();

        if((now.getTime() - date) >= 60000){
            launchMasterRequest(true);
        }else{
            nearestTreatment();
        }
    }
    //FIN SMART

    public void launchMasterRequest(boolean flagForce){
        // With no stations in memory, a cache load that parses is announced and ends the call
        // unless forced; if the cache fails, the network load runs even when flagForce is false.
        if(listStations == null || listStations.isEmpty()){
            JSONArray result = CacheManager.loadCacheArray("/Android/data/com.rennevio.lyonvelov.view", "General");
            if(result != null && parseListeStations(result)){
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_GENERAL_CACHE));
                if(!flagForce) return;
            }
        }else{
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_GENERAL_CACHE));
            if(!flagForce) return;
        }

        if(!isLoading){
            Utils.execute(new GeneralTask());
        }
    }

    public void launchStationRequest(StationItem item){
        launchStationRequest(item, null);
    }

    /**
     * Widget requests skip the isLoading check, so a widget still gets its update during a general
     * load.
     */
    public void launchStationRequest(StationItem item, Integer idWidget){
        if(isLoading && idWidget == null) return;
        Utils.execute(new StationTask(), item, idWidget);
    }

    /**
     * Replaces only the first station with the same id; does nothing if the id is absent.
     */
    public void replaceStationInGlobal(StationItem item){
        if(listStations == null) return;
        for(int i = 0 ; i < listStations.size(); i++){
            if(listStations.get(i).getId().equals(item.getId())){
                listStations.set(i, item);
                break;
            }
        }
    }

    private class GeneralTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            String URL = "https://api.jcdecaux.com/vls/v1/stations?contract=lyon&apiKey=YOUR_API_KEY";
            // Logs the URL cut off before the key parameter.
            System.out.println("---URL = " + URL.substring(0, URL.indexOf("&apiKey=")));
            JSONArray result = ApiManager.callAPIJsonArray(URL);
            try {
                // On success the raw array is cached and the load time saved, which
                // getNearestPlace and getNearestVelo use for their one-minute check; on failure
                // every favourite is reported as failed.
                boolean allOk = parseListeStations(result);
                if(allOk){
                    CacheManager.createCache(result, "/Android/data/com.rennevio.lyonvelov.view", "General");
                    SharedPreferences.Editor editeur = mContext.getSharedPreferences("Global", Context.MODE_PRIVATE).edit();
                    editeur.putLong("date", Calendar.getInstance().getTimeInMillis());
                    editeur.apply();
                }else{
                    sendFavorisErr();
                }
                return allOk;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean allOk) {
            isLoading = false;
            if(allOk){
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_GENERAL_OK));
            }else{
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_GENERAL_ERR));
            }
            // A pending nearest search runs after the load whether it worked or not, using
            // whatever station list is in memory.
            if(nearestPlace || nearestVelo) nearestTreatment();
        }
    }

    /**
     * Takes the station item as objects[0] and an optional widget id (Integer or null) as
     * objects[1].
     */
    private class StationTask extends AsyncTask<Object, Object, Boolean> {
        private StationItem item;

        @Override
        protected Boolean doInBackground(Object... objects) {
            StationItem item = (StationItem) objects[0];
            String URL = "https://api.jcdecaux.com/vls/v1/stations/__ID_STATION__?contract=lyon&apiKey=YOUR_API_KEY";
            URL = URL.replace("__ID_STATION__", item.getId());
            JSONObject result = ApiManager.callAPI(URL);
            try {
                // Any exception, including one from a null response, goes to the catch block,
                // which broadcasts the item that was passed in as failed.
                this.item = new StationItem(result);
                updateFavorisAndSend(this.item, true, true, (Integer) objects[1]);
                replaceStationInGlobal(this.item);
                return true;
            } catch (Exception e) {
                this.item = item;
                updateFavorisAndSend(item, false, true, (Integer) objects[1]);
                e.printStackTrace();
                return false;
            }
        }
    }

    //EXTERNAL
    public byte[] sauvegardeExterne(){
        // Exports the favourites file as it stands on disk, as UTF-8 bytes; returns null if it
        // cannot be read.
        try {
            JSONArray arr = CacheManager.loadCacheArray("/Android/data/com.rennevio.lyonvelov.view", "Favoris");
            return arr.toString().getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks that the bytes parse as a JSON array, overwrites the favourites cache, then drops and
     * reloads the in-memory list before telling listeners; only JSON errors are caught.
     */
    public boolean restaurationExterne(byte[] bytes){
        try {
            JSONArray jsonArray = new JSONArray(new String(bytes));
            CacheManager.createCache(jsonArray, "/Android/data/com.rennevio.lyonvelov.view", "Favoris");
            listFavoris = null;
            getFavoris();
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(NOTIF_REFRESH_FAV));
            Toast.makeText(mContext, R.string.ToastRestaurationOk, Toast.LENGTH_LONG).show();
            return true;
        } catch (JSONException e) {
            Toast.makeText(mContext, R.string.ToastRestaurationErr, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
    }
}
